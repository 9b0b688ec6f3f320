/*
 * Lets the user place picture stickers on the image held in PhotoEditor.currentBitmap and writes
 * the composed result back to it. onCreate sizes imageLayout to that bitmap and wires a horizontal
 * StickerAdapter list; each pick goes to addSticker, which adds a StickerView to stickerContainer.
 * The alpha SeekBar always acts on whichever StickerView is in selectedView. StickerView reports
 * touches through the StickerTouchListener methods, which move the selection and show or hide the
 * toolbar. Apply hides sticker borders, snapshots imageLayout into PhotoEditor.currentBitmap and
 * finishes, while back and a failed image load finish without writing anything.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import brarora.AttrIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;
import sticker.StickerInfo;
import sticker.StickerView;
import utils.DensityUtils;

public class StickerActivity extends Activity implements StickerView.StickerTouchListener {
    RelativeLayout topLayout, imageLayout, animLayout, stickerContainer;
    Bitmap bitmap;

    Button applyButton, deleteButton;
    ImageView photoView;

    private SeekBar alphaSeekBar;


    private LinearLayout toolbarLayout;

    /**
     * The view the alpha SeekBar acts on, set by addSticker and onTouchDown; it stays null until
     * the first sticker is added or touched, so the SeekBar does nothing before then.
     */
    private View selectedView = null;

    /**
     * Resource names handed to StickerAdapter in display order, 145 entries from "st1" to "st145";
     * the adapter reports the picked name back, and that name is passed to addSticker.
     */
    private String[] stickerNames = {"st1", "st2", "st3", "st4", "st5", "st6", "st7", "st8", "st9", "st10", "st11", "st12", "st13", "st14", "st15", "st16", "st17", "st18", "st19", "st20", "st21", "st22", "st23", "st24", "st25", "st26", "st27", "st28", "st29", "st30", "st31", "st32", "st33", "st34", "st35", "st36", "st37", "st38", "st39", "st40", "st41", "st42", "st43", "st44", "st45", "st46", "st47", "st48", "st49", "st50", "st51", "st52", "st53", "st54", "st55", "st56", "st57", "st58", "st59", "st60", "st61", "st62", "st63", "st64", "st65", "st66", "st67", "st68", "st69", "st70", "st71", "st72", "st73", "st74", "st75", "st76", "st77", "st78", "st79", "st80", "st81", "st82", "st83", "st84", "st85", "st86", "st87", "st88", "st89", "st90", "st91", "st92", "st93", "st94", "st95", "st96", "st97", "st98", "st99", "st100", "st101", "st102", "st103", "st104", "st105", "st106", "st107", "st108", "st109", "st110", "st111", "st112", "st113", "st114", "st115", "st116", "st117", "st118", "st119", "st120", "st121", "st122", "st123", "st124", "st125", "st126", "st127", "st128", "st129", "st130", "st131", "st132", "st133", "st134", "st135", "st136", "st137", "st138", "st139", "st140", "st141", "st142", "st143", "st144", "st145"};
    TextView titleView;
    Animation slideInAnim, slideOutAnim;
    /**
     * Child index the delete button removes, -1 while no sticker has been added; each pick raises
     * it by one and each delete lowers it by one, so after three picks it is 2 and successive
     * deletes remove children 2, 1 and 0.
     */
    int selectedIndex = -1;

    /**
     * Clears every existing border first, then builds a 140 dp square StickerInfo centred on the
     * bitmap, so a new sticker always appears in the middle of the photo.
     */
    private void addSticker(String name) {
        this.clearSelection();
        StickerInfo info = new StickerInfo();
        // Coordinates are in bitmap pixels because onCreate sizes imageLayout to the bitmap; for a
        // 1000x800 bitmap where 70 dp is 140 px, x = 500 - 140 = 360, y = 400 - 140 = 260, and the
        // side is 280 px.
        info.setX(this.bitmap.getWidth() / 2 - DensityUtils.dpToPx(StickerActivity.this, 70));
        info.setY(this.bitmap.getHeight() / 2 - DensityUtils.dpToPx(StickerActivity.this, 70));
        info.setWidth(DensityUtils.dpToPx(StickerActivity.this, 140));
        info.setHeight(DensityUtils.dpToPx(StickerActivity.this, 140));
        info.setRotation(0);
        info.setStickerName(name);
        info.setType("STICKER");

        StickerView stickerView = new StickerView(StickerActivity.this);
        // Uses imageLayout's laid-out size, which matches the bitmap size requested in onCreate
        // once layout has run, as it has by the time the user picks from the list.
        stickerView.setViewSize(imageLayout.getWidth(), imageLayout.getHeight());
        stickerView.setTouchListener(this);
        stickerView.setComponentInfo(info);

        stickerContainer.addView(stickerView);
        // The new sticker becomes the selection, and the SeekBar is moved to its alpha so later
        // drags adjust this sticker; setProgress can call onProgressChanged, which only reapplies
        // the same value.
        this.selectedView = stickerView;
        this.alphaSeekBar.setProgress(stickerView.getAlphaProg());
    }

    @Override
    public void onStickerSelected(View view, String resName) {

    }

    /**
     * Listener hook that returns whatever JniUtils.decryptResourceJNI yields for the given context
     * and resource name.
     */
    @Override
    public byte[] loadResourceBytes(Context context, String resName) {
        return JniUtils.decryptResourceJNI(context, resName);
    }

    /**
     * Hides the border of each StickerView child, skips any other child and makes the container
     * background transparent; selectedView is left as is, so the SeekBar still targets the last
     * selected sticker.
     */
    public void clearSelection() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View child = stickerContainer.getChildAt(i);
            if (child instanceof StickerView) {
                ((StickerView) child).setBorderVisibility(false);
            }
        }
        findViewById(ViewIds.stickerContainer).setBackgroundColor(Color.TRANSPARENT);
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activitySticker);

        this.topLayout = (RelativeLayout) findViewById(ViewIds.topLayout);
        this.imageLayout = (RelativeLayout) findViewById(ViewIds.imageLayout);
        this.animLayout = (RelativeLayout) findViewById(ViewIds.animLayout);
        this.animLayout.setVisibility(View.INVISIBLE);
        this.stickerContainer = (RelativeLayout) findViewById(ViewIds.stickerContainer);
        this.photoView = (ImageView) findViewById(ViewIds.photoView);
        this.applyButton = (Button) findViewById(ViewIds.applyButton);
        this.deleteButton = (Button) findViewById(ViewIds.deleteButton);
        this.titleView = (TextView) findViewById(ViewIds.titleView);
        this.toolbarLayout = (LinearLayout) findViewById(ViewIds.toolbarLayout);
        this.alphaSeekBar = (SeekBar) findViewById(ViewIds.alphaSeekBar);


        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A null or non-sticker selection is ignored, so moving the bar before any sticker
                // exists changes nothing.
                if (selectedView instanceof StickerView) {
                    StickerView sticker = (StickerView) selectedView;
                    sticker.setAlphaProg(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        RecyclerView recyclerView = (RecyclerView) findViewById(ViewIds.stickerList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final StickerAdapter stickerAdapter = new StickerAdapter(StickerActivity.this, stickerNames, false);
        recyclerView.setAdapter(stickerAdapter);

        stickerAdapter.setOnStickerSelectListener(new StickerAdapter.StickerSelectListener() {
            @Override
            public void onStickerSelected(int pos, String resName) {
                StickerActivity.this.addSticker(resName);
                // Keeps selectedIndex on the newest child, because addSticker appends the new view
                // at the end of stickerContainer.
                selectedIndex++;
                // The last delete hides the button, so a new sticker brings it back.
                deleteButton.setVisibility(View.VISIBLE);
            }
        });


        this.slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                AttrIds.slideIn);
        this.slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                AttrIds.slideOut);

        // animLayout was hidden while the views were set up and is shown only now, just before the
        // slide-in animation starts.
        this.animLayout.setVisibility(View.VISIBLE);

        this.animLayout.startAnimation(slideInAnim);

        try {

            // A null bitmap is turned into an exception so it takes the same catch path as any
            // other load failure: report, toast, finish.
            this.bitmap = PhotoEditor.currentBitmap;

            if (this.bitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }

            getIntent().getIntExtra("forcal", 102);

            this.photoView.setImageBitmap(this.bitmap);

            // Sizes imageLayout to the bitmap's pixel size, so sticker coordinates map onto bitmap
            // pixels and the snapshot taken on apply has the bitmap's dimensions when the parent
            // grants that size.
            RelativeLayout.LayoutParams imageParam = (RelativeLayout.LayoutParams) imageLayout
                    .getLayoutParams();
            imageParam.width = this.bitmap.getWidth();
            imageParam.height = this.bitmap.getHeight();
            imageLayout.setLayoutParams(imageParam);


        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");

            Toast.makeText(getApplicationContext(),
                    getResources().getString(StringIds.imageLoadError).toString(),
                    Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the listeners below are still attached after a
            // failed load.
            this.finish();
        }

        // A press on the bare photo clears all borders and hides the toolbar; returning false
        // leaves the event unconsumed, so this view receives no further events from that gesture.
        this.photoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    StickerActivity.this.clearSelection();
                    toolbarLayout.setVisibility(View.GONE);
                }
                return false;
            }
        });


        this.deleteButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the child at selectedIndex, the newest remaining sticker, rather
                        // than selectedView; at index 0 it also hides the button because nothing
                        // is left to delete, and at -1 it does nothing.
                        if (stickerContainer != null) {
                            // remove the sticker
                            if (selectedIndex > 0) {
                                stickerContainer.removeViewAt(selectedIndex);
                                selectedIndex--;
                            } else if (selectedIndex == 0) {
                                stickerContainer.removeViewAt(selectedIndex);
                                deleteButton.setVisibility(View.INVISIBLE);
                                selectedIndex--;
                            }
                        }
                    }
                });

        this.applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Borders and the toolbar are hidden before the snapshot so they do not end up
                    // in the saved image.
                    StickerActivity.this.clearSelection();
                    toolbarLayout.setVisibility(View.GONE);

                    // Enabling the drawing cache lets getDrawingCache render imageLayout, with the
                    // photo and every sticker, into a bitmap, and createBitmap builds the result
                    // that replaces PhotoEditor.currentBitmap.
                    StickerActivity.this.imageLayout.setDrawingCacheEnabled(true);
                    PhotoEditor.currentBitmap = Bitmap
                            .createBitmap(StickerActivity.this.imageLayout
                                    .getDrawingCache());
                    StickerActivity.this.imageLayout.setDrawingCacheEnabled(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }

                StickerActivity.this.finish();
            }
        });

        findViewById(ViewIds.backButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StickerActivity.this.finish();
                    }
                });

    }

    @Override
    public void onDelete() {
        // Hides the toolbar after a sticker reports its own deletion, leaving no toolbar behind
        // for a removed view.
        toolbarLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears all borders; if a different view was touched, it becomes selectedView and the SeekBar
     * jumps to its alpha. Touching the current selection again only clears borders and shows the
     * toolbar again, and the toolbar is shown whenever the selection is a StickerView.
     */
    @Override
    public void onTouchDown(View v) {
        this.clearSelection();
        if (v != selectedView) {
            this.clearSelection();
            this.selectedView = v;
            if (this.selectedView instanceof StickerView) {
                this.alphaSeekBar.setProgress(((StickerView) this.selectedView).getAlphaProg());
            } else { // not a processable view
                toolbarLayout.setVisibility(View.GONE);
            }
        }

        if (this.selectedView instanceof StickerView) {
            toolbarLayout
                    .setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTouchUp(View v) {

    }
}
