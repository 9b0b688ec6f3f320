/*
 * Lets the user preview the shared photo with one of thirty overlay images drawn on top, and then
 * commit the composite. onCreate does all the wiring: it binds views, fills a horizontal
 * RecyclerView through StickerAdapter, and reads PhotoEditor.currentBitmap into originalBitmap.
 * Each selection decodes the chosen image's bytes and composes it onto originalBitmap, never onto
 * the previous composite, so a new choice replaces the old one. framedBitmap holds the latest
 * composite, and the compare button and the Apply handler both read it. The lifecycle methods
 * pause, resume, remove or destroy the banner created in onCreate.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.BannerAd;
import brarora.AttrIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;

/**
 * Frame picker. Shows PhotoEditor.currentBitmap, lets the user lay one of the frameNames images
 * over it, and writes the result back only when Apply is pressed.
 */
public class FramesActivity extends Activity {

    RecyclerView frameList;
    RelativeLayout headerLayout;
    RelativeLayout footerLayout;
    RelativeLayout slideLayout;
    SharedPreferences preferences;
    ImageView previewImage;
    TextView titleText;
    Animation inAnimation;
    Animation outAnimation;
    Button applyButton;
    /**
     * The unframed photo read on entry; every composite is built from it, and the compare button
     * shows it while pressed.
     */
    Bitmap originalBitmap;
    /**
     * Starts as the very same object as originalBitmap and is replaced by each successful
     * composite, so Apply with nothing chosen writes the unchanged photo back.
     */
    Bitmap framedBitmap;
    Button compareButton;
    /**
     * Stays null when the Application is not a MainApplication; the ad and premium code checks it
     * before use.
     */
    private MainApplication app = null;
    private BannerAd bannerAd = null;

    /**
     * The names the adapter is built from; the listener passes the stickerName it receives
     * unchanged to decryptResourceJNI.
     */
    private String[] frameNames = {"f1", "f2", "f3", "f4", "f5", "f6", "f7", "f8", "f9", "f10", "f11", "f12", "f13", "f14", "f15", "f16", "f17", "f18", "f19", "f20", "f21", "f22", "f23", "f24", "f25", "f26", "f27", "f28", "f29", "f30"};

    // Draws frame over photo into a new bitmap of photo's size.
    private Bitmap overlayBitmaps(Bitmap photo, Bitmap frame) {
        // The output takes the photo's size whatever the frame's size, so a 1080x1440 photo with a
        // 500x500 frame yields a 1080x1440 result.
        Bitmap output = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);

        Drawable[] layers = new Drawable[2];
        layers[0] = new BitmapDrawable(photo);
        layers[1] = new BitmapDrawable(frame);
        // A LayerDrawable draws its layers in array order, so the frame at index 1 is painted over
        // the photo and its transparent pixels let the photo show through.
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        Canvas canvas = new Canvas(output);
        // Both layers get these bounds and are stretched to fill them, so the 500x500 frame above
        // is scaled to cover all 1080x1440 pixels rather than sitting in a corner at its own size.
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        layerDrawable.draw(canvas);

        return output;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityFrames);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        if (app != null) {
            bannerAd = app.adManager.showBanner((ViewGroup) findViewById(ViewIds.adContainer));
        }
        headerLayout = (RelativeLayout) findViewById(ViewIds.headerLayout);
        footerLayout = (RelativeLayout) findViewById(ViewIds.footerLayout);
        slideLayout = (RelativeLayout) findViewById(ViewIds.slideLayout);
        // Hidden here and made visible again just before the slide-in animation starts further
        // down.
        slideLayout.setVisibility(View.INVISIBLE);
        previewImage = (ImageView) findViewById(ViewIds.previewImage);
        applyButton = (Button) findViewById(ViewIds.applyButton);
        titleText = (TextView) findViewById(ViewIds.titleText);
        compareButton = (Button) findViewById(ViewIds.compareButton);

        frameList = (RecyclerView) findViewById(ViewIds.frameList);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it need not
        // relayout itself when items change.
        frameList.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        frameList.setLayoutManager(layoutManager);

        StickerAdapter adapter = new StickerAdapter(this, frameNames, false);
        frameList.setAdapter(adapter);

        adapter.setOnStickerSelectListener(new StickerAdapter.StickerSelectListener() {
            @Override
            public void onStickerSelected(int position, String stickerName) {
                byte[] frameBytes = JniUtils.decryptResourceJNI(FramesActivity.this, stickerName);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // decodeByteArray returns null when the bytes are not a decodable image; the check
                // below then leaves the preview and framedBitmap as they were.
                Bitmap frameBitmap = BitmapFactory.decodeByteArray(frameBytes, 0, frameBytes.length, options);
                if (frameBitmap != null) {
                    // Always composed onto originalBitmap, so picking one frame after another
                    // shows only the second, not both stacked.
                    framedBitmap = overlayBitmaps(originalBitmap, frameBitmap);
                    previewImage.setImageBitmap(framedBitmap);
                }
            }
        });
        inAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.slideIn);
        outAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.slideOut);
        slideLayout.setVisibility(View.VISIBLE);
        slideLayout.startAnimation(inAnimation);

        try {
            // PhotoEditor.currentBitmap is the bitmap shared between editing screens. Without it
            // this screen has nothing to frame.
            originalBitmap = PhotoEditor.currentBitmap;
            if (originalBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }
            // Both fields now refer to one bitmap, so until a frame is chosen the compare button
            // shows no difference.
            framedBitmap = originalBitmap;
            if (framedBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }
            previewImage.setImageBitmap(framedBitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.errorMessage).toString(), Toast.LENGTH_SHORT).show();
            finish();
        }

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Apply writes back. The back button and system back leave
                // PhotoEditor.currentBitmap as it was.
                PhotoEditor.currentBitmap = framedBitmap;
                finish();
            }
        });
        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows the original photo while pressed, the framed one on release.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewImage.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        previewImage.setImageBitmap(framedBitmap);
                        break;
                }
                // Returning true consumes ACTION_DOWN; without that the view would not receive the
                // matching ACTION_UP and the preview would stay on the original.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bannerAd is null when the Application is not a MainApplication or after onResume removed
        // the banner for premium.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once premium is unlocked, the banner is removed and bannerAd is set to null. onPause
        // and onDestroy then skip it, and it is never resumed again in this activity instance.
        if ((app != null && app.isPremiumUnlocked())) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null) {
                bannerAd.resume();
            }
        }
    }
}
