/*
 * Adds styled text boxes over PhotoEditor.currentBitmap by round-tripping through the text
 * module's TextActivity. Add-text and double-tap both launch that activity with request code 9082
 * and a Bundle of TextInfo fields, and onActivityResult reads the same keys back. editingExisting
 * decides whether the result updates the last child of textContainer or becomes a new
 * TextStickerView. Apply snapshots imageLayout into PhotoEditor.currentBitmap and finishes, and
 * the static lastText and lastTextColor are reset on apply and on back press.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.msl.textmodule.TextActivity;

import brarora.AttrIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;
import textsticker.TextInfo;
import textsticker.TextStickerView;
import utils.DensityUtils;

public class TextActivity1 extends Activity implements TextStickerView.TextTouchListener {

    RelativeLayout topLayout, imageLayout, animLayout, textContainer;
    /**
     * Static, so the value is shared by every instance and outlives the activity; in this class it
     * is only ever reset to "" (and lastTextColor to black).
     */
    static String lastText = "";
    static int lastTextColor = Color.BLACK;
    Bitmap bitmap;
    ImageView previewImage;
    Button applyButton, addTextButton;
    ImageView photoView;
    TextView titleView;
    Animation slideInAnim, slideOutAnim;

    /**
     * True from a double-tap launch until its result arrives; an OK result updates the existing
     * view instead of adding one, and a cancelled 9082 result just clears the flag.
     */
    boolean editingExisting = false;

    /**
     * Hides the border of each TextStickerView child and leaves other children and the container
     * untouched.
     */
    public void clearSelection() {
        for (int i = 0; i < textContainer.getChildCount(); i++) {
            View child = textContainer.getChildAt(i);
            if (child instanceof TextStickerView) {
                ((TextStickerView) child).setBorderVisibility(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 9082) {
                // save text info
                Bundle extras = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setX(extras.getInt("X", 0));
                textInfo.setY(extras.getInt("Y", 0));
                textInfo.setWidth(extras.getInt("wi", DensityUtils.dpToPx(this, 200)));
                textInfo.setHeight(extras.getInt("he", DensityUtils.dpToPx(this, 200)));
                textInfo.setText(extras.getString("text", ""));
                textInfo.setFontName(extras.getString("fontName", ""));
                textInfo.setTextColor(extras.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(extras.getInt("tAlpha", 100));
                textInfo.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProgress(extras.getInt("shadowProg", 5));
                textInfo.setBgColor(extras.getInt("bgColor", Color.TRANSPARENT));
                textInfo.setBgDrawable(extras.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(extras.getInt("bgAlpha", 255));
                textInfo.setRotation(extras.getFloat("rotation", 0f));

                // Both onDoubleTap and this branch use the last child of textContainer, so the
                // edit lands on the view whose data was sent, as long as no child was added in
                // between.
                if (editingExisting) {
                    TextStickerView textView = (TextStickerView) textContainer.getChildAt(textContainer.getChildCount() - 1);
                    textView.setTextInfo(textInfo);
                    editingExisting = false;
                } else {
                    clearSelection();
                    // add new TextView to textContainer view
                    TextStickerView textView = new TextStickerView(TextActivity1.this);
                    textContainer.addView(textView);
                    textView.setTextInfo(textInfo);
                    textView.setTextTouchListener(this);
                }
            }
        } else {
            if (requestCode == 9082) {
                editingExisting = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the shared text state is then reset,
        // just as apply resets it.
        super.onBackPressed();

        lastText = "";
        lastTextColor = Color.BLACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must precede setContentView, because Android rejects window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activityText);

        this.topLayout = (RelativeLayout) findViewById(ViewIds.topLayout);
        this.imageLayout = (RelativeLayout) findViewById(ViewIds.imageLayout);
        this.animLayout = (RelativeLayout) findViewById(ViewIds.animLayout);
        textContainer = (RelativeLayout) findViewById(ViewIds.textContainer);
        this.animLayout.setVisibility(View.INVISIBLE);

        this.photoView = (ImageView) findViewById(ViewIds.photoView);
        previewImage = (ImageView) findViewById(ViewIds.previewImage);
        this.applyButton = (Button) findViewById(ViewIds.applyButton);
        this.addTextButton = (Button) findViewById(ViewIds.addTextButton);
        this.titleView = (TextView) findViewById(ViewIds.titleView);

        this.slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                AttrIds.slideIn);
        this.slideOutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                AttrIds.slideOut);

        this.animLayout.setVisibility(View.VISIBLE);
        this.animLayout.startAnimation(slideInAnim);

        try {
            // A null bitmap is turned into an exception so it takes the same report, toast and
            // finish path as any other load failure.
            this.bitmap = PhotoEditor.currentBitmap;

            if (this.bitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }

            getIntent().getIntExtra("forcal", 102);

            this.photoView.setImageBitmap(this.bitmap);

            // imageLayout is sized to the bitmap's pixels, so text coordinates map onto bitmap
            // pixels and the snapshot on apply matches the bitmap when the parent grants that
            // size.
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

        previewImage.setOnTouchListener(new TouchTransformListener());
        // A press on the bare photo only clears borders; returning false leaves the event
        // unconsumed.
        this.photoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    TextActivity1.this.clearSelection();
                }
                return false;
            }
        });

        this.addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent textIntent = new Intent(TextActivity1.this, TextActivity.class);
                Bundle extras = new Bundle();
                // A new box starts as a 200 dp square centred on the bitmap; for a 1000x800 bitmap
                // where 100 dp is 200 px, X = 500 - 200 = 300 and Y = 400 - 200 = 200.
                extras.putInt("X", bitmap.getWidth() / 2 - DensityUtils.dpToPx(TextActivity1.this, 100));
                extras.putInt("Y", bitmap.getHeight() / 2 - DensityUtils.dpToPx(TextActivity1.this, 100));
                extras.putInt("wi", DensityUtils.dpToPx(TextActivity1.this, 200));
                extras.putInt("he", DensityUtils.dpToPx(TextActivity1.this, 200));
                extras.putString("text", "");
                extras.putString("fontName", "");
                extras.putInt("tColor", Color.WHITE);
                extras.putInt("tAlpha", 100);
                extras.putInt("shadowColor", Color.BLACK);
                extras.putInt("shadowProg", 5);
                extras.putString("bgDrawable", "0");
                extras.putInt("bgColor", Color.BLACK);
                extras.putInt("bgAlpha", 125);
                extras.putFloat("rotation", 0f);
                textIntent.putExtras(extras);
                // Request code 9082 must match the check in onActivityResult, or the result is
                // ignored; editingExisting is still false here, so the result adds a new view.
                startActivityForResult(textIntent, 9082);
            }
        });

        this.applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the shared text state, then clears borders so they are not drawn into the
                // snapshot.
                lastText = "";
                lastTextColor = Color.BLACK;
                TextActivity1.this.clearSelection();

                // The drawing cache renders imageLayout, with the photo and all text boxes, into a
                // bitmap that createBitmap turns into the new PhotoEditor.currentBitmap.
                TextActivity1.this.imageLayout.setDrawingCacheEnabled(true);
                PhotoEditor.currentBitmap = Bitmap
                        .createBitmap(TextActivity1.this.imageLayout
                                .getDrawingCache());
                TextActivity1.this.imageLayout.setDrawingCacheEnabled(false);
                TextActivity1.this.finish();
            }
        });

        findViewById(ViewIds.backButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextActivity1.this.finish();
                    }
                });

    }

    @Override
    public void onDelete() {

    }

    /**
     * The callback carries no view, so the last child of textContainer is edited; its TextInfo is
     * packed under the same keys a new box uses and sent with code 9082, and editingExisting makes
     * the result replace that view's data.
     */
    @Override
    public void onDoubleTap() {
        editingExisting = true;
        TextStickerView textView = (TextStickerView) textContainer.getChildAt(textContainer.getChildCount() - 1);
        TextInfo textInfo = textView.getTextInfo();

        Intent textIntent = new Intent(TextActivity1.this, TextActivity.class);
        Bundle extras = new Bundle();
        // The int casts drop fractions, so a stored X of 12.7 goes out as 12 and the box can shift
        // by under a pixel after editing.
        extras.putInt("X", (int) textInfo.getX());
        extras.putInt("Y", (int) textInfo.getY());
        extras.putInt("wi", textInfo.getWidth());
        extras.putInt("he", textInfo.getHeight());
        extras.putString("text", textInfo.getText());
        extras.putString("fontName", textInfo.getFontName());
        extras.putInt("tColor", textInfo.getTextColor());
        extras.putInt("tAlpha", textInfo.getTextAlpha());
        extras.putInt("shadowColor", textInfo.getShadowColor());
        extras.putInt("shadowProg", textInfo.getShadowProgress());
        extras.putString("bgDrawable", textInfo.getBgDrawable());
        extras.putInt("bgColor", textInfo.getBgColor());
        extras.putInt("bgAlpha", textInfo.getBgAlpha());
        extras.putFloat("rotation", textInfo.getRotation());
        textIntent.putExtras(extras);
        TextActivity1.this.startActivityForResult(textIntent, 9082);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTouchDown(View v) {
        // Only clears borders; unlike selection handling elsewhere, no selected view is tracked
        // here.
        this.clearSelection();
    }

    @Override
    public void onTouchUp(View v) {

    }

    @Override
    public void onTextSelected(View view, String text) {

    }
}
