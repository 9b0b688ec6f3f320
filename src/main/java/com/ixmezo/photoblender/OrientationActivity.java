/*
 * Lets the user rotate and mirror the shared photo, previewing each step, and writes the result to
 * PhotoEditor.currentBitmap only when Apply is pressed. onCreate binds views, starts the slide-in
 * animation and reads the shared bitmap into currentBitmap. Each transform button then replaces
 * currentBitmap with a new bitmap built from it, so the steps accumulate. The back button finishes
 * without writing, leaving the shared bitmap untouched. The lifecycle methods handle the banner
 * ad, and onResume removes it for good once premium is unlocked.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ads.BannerAd;
import brarora.AttrIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;

public class OrientationActivity extends Activity {

    LinearLayout animatedLayout;
    RelativeLayout headerLayout;
    TextView titleText;
    RelativeLayout footerLayout;
    ImageView previewImage;
    Button rotateRightButton;
    Button  rotateLeftButton;
    Button flipVerticalButton;
    Button flipHorizontalButton;
    Button  applyButton;
    /**
     * The working image; each button builds a new bitmap from it and stores that here, so steps
     * accumulate: two right rotations give a 180-degree turn.
     */
    Bitmap currentBitmap;

    SharedPreferences preferences;
    Animation inAnimation;
    Animation outAnimation;
    private MainApplication app = null;
    /**
     * Kept so the lifecycle methods can pause, resume and destroy the banner; null when app is
     * null.
     */
    private BannerAd bannerAd = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.activityOrientation);

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        if (app != null) {
            bannerAd = app.adManager.showBanner((ViewGroup) findViewById(ViewIds.adContainer));
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        headerLayout = (RelativeLayout) findViewById(ViewIds.headerLayout);
        animatedLayout = (LinearLayout) findViewById(ViewIds.slideLayout);
        // Made visible again right before the slide-in animation starts below.
        animatedLayout.setVisibility(View.INVISIBLE);
        footerLayout = (RelativeLayout) findViewById(ViewIds.footerLayout);
        previewImage = (ImageView) findViewById(ViewIds.previewImage);
        rotateRightButton = (Button) findViewById(ViewIds.rotateRightButton);
        rotateLeftButton = (Button) findViewById(ViewIds.rotateLeftButton);
        flipVerticalButton = (Button) findViewById(ViewIds.flipVerticalButton);
        flipHorizontalButton = (Button) findViewById(ViewIds.flipHorizontalButton);
        applyButton = (Button) findViewById(ViewIds.applyButton);
        titleText = (TextView) findViewById(ViewIds.titleText);

        inAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.slideIn);
        outAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), AttrIds.slideOut);
        animatedLayout.setVisibility(View.VISIBLE);
        animatedLayout.startAnimation(inAnimation);

        try {
             // On entry currentBitmap is the shared bitmap itself. Because transforms build new
             // bitmaps, PhotoEditor.currentBitmap keeps the old image until Apply.
             currentBitmap = PhotoEditor.currentBitmap;
            if (currentBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }

            previewImage.setImageBitmap(currentBitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.errorMessage).toString(), Toast.LENGTH_SHORT).show();
            finish();
        }

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // createBitmap sizes the result to the rotated bounds and moves it back to the
                // origin, so a 400x300 image becomes 300x400.
                matrix.postRotate(90);
                // Passing true turns on filtering for the transform; the source rectangle covers
                // the whole current bitmap.
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                previewImage.setImageBitmap(currentBitmap);

            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // 270 degrees clockwise is a quarter turn counterclockwise, so one left press
                // undoes one right press.
                matrix.postRotate(270);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                previewImage.setImageBitmap(currentBitmap);

            }
        });

        flipVerticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // Negating y mirrors top to bottom; width and height stay the same, and
                // createBitmap shifts the mirrored image back into place.
                matrix.preScale(1.0f, -1.0f);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                previewImage.setImageBitmap(currentBitmap);

            }
        });

        flipHorizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix matrix = new Matrix();
                // Negating x mirrors left to right; two presses restore the original image.
                matrix.preScale(-1.0f, 1.0f);
                currentBitmap = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(), currentBitmap.getHeight(), matrix, true);
                previewImage.setImageBitmap(currentBitmap);

            }
        });

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no transform pressed, this writes back the same object that was read on
                // entry.
                PhotoEditor.currentBitmap =  currentBitmap ;
                finish();
            }
        });

        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without touching PhotoEditor.currentBitmap, discarding every transform
                // made here.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        // The premium state is rechecked on every resume, so an unlock made while this screen was
        // paused removes the banner on return; setting bannerAd to null keeps onPause and
        // onDestroy from touching it afterwards.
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
