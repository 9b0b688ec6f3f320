/*
 * Keeps the photo being edited in static fields that every editing screen shares, shows it, and
 * saves it. On a fresh start onCreate takes the composed bitmap from MainActivity and wires one
 * button to each editing screen. Those screens replace currentBitmap, and onResume puts the latest
 * version on screen. save writes the photo, watermarked when premium is not unlocked, and passes
 * the new file's Uri and any postKey to ShareActivity.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import brarora.CrashReporter;
import utils.ContentPathResolver;

/**
 * Hub after MainActivity's save: shows the composed photo, opens one editing screen per button and
 * saves the result before handing it to ShareActivity.
 */
public class PhotoEditor extends Activity {

    /**
     * The photo being edited. Every editing screen reads it when it opens and writes its result
     * back here on apply, so an edit made in one screen is seen by the next.
     */
    public static Bitmap currentBitmap;
    /**
     * The photo as it was saved. ShareActivity writes it again over the saved file when it saves
     * a second time.
     */
    public static Bitmap finalBitmap;

    ImageView photoView;
    /**
     * Read from the launching intent and only passed on to ShareActivity; it is null when the
     * intent has none.
     */
    private String postKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_editor);

        postKey = getIntent().getStringExtra("postKey");
        // A recreated screen keeps the edits made so far; a new one starts from MainActivity's
        // composed canvas.
        if (savedInstanceState == null) {
            currentBitmap = MainActivity.exportBitmap;
        }
        // This also catches a recreated screen whose static fields were cleared because the
        // process was restarted.
        if (currentBitmap == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.imageLoadError), Toast.LENGTH_SHORT).show();
            finish();
        }

        photoView = (ImageView) findViewById(R.id.photoView);

        findViewById(R.id.effectsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed; the photo travels through currentBitmap.
                startActivity(new Intent(PhotoEditor.this, EffectsActivity.class));
            }
        });
        findViewById(R.id.framesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, FramesActivity.class));
            }
        });
        findViewById(R.id.orientationButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, OrientationActivity.class));
            }
        });
        findViewById(R.id.stickerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, StickerActivity.class));
            }
        });
        findViewById(R.id.textButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, TextActivity1.class));
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screens write their result into currentBitmap and finish, so coming back here shows
        // the latest edit.
        photoView.setImageBitmap(currentBitmap);
    }

    /**
     * Writes the photo as a new picture in the pictures folder and opens ShareActivity on it. On
     * failure a toast tells so and the editor stays open. Without premium the file carries the
     * watermark; finalBitmap stays the clean photo that ShareActivity saves once it is removed.
     */
    private void save() {
        // finalBitmap refers to the same Bitmap object as currentBitmap, not a copy.
        finalBitmap = currentBitmap;
        boolean premiumUnlocked = ((MainApplication) getApplication()).isPremiumUnlocked();
        Uri savedUri = ContentPathResolver.saveBitmap(this, premiumUnlocked ? finalBitmap : watermarked(finalBitmap), null, new CrashReporter());
        // A null Uri is the only failure signal checked here.
        if (savedUri == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.errorMessage), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent share = new Intent(this, ShareActivity.class);
        share.setData(savedUri);
        // Marks the receiving screen as opened from PhotoEditor.
        share.putExtra("from", "PhotoEditor");
        if (postKey != null) {
            share.putExtra("postKey", postKey);
        }
        startActivity(share);
    }

    /** A copy of the photo with the app's name in its bottom right corner, white on a dark shadow. */
    private Bitmap watermarked(Bitmap photo) {
        // Bitmap.copy with mutable set to true is needed because a Canvas can draw only on a
        // mutable bitmap; it also leaves the input photo unchanged.
        Bitmap marked = photo.copy(Bitmap.Config.ARGB_8888, true);
        // The text height scales with the shorter side: a 1080 by 1920 photo gets 54 px text.
        float size = Math.min(marked.getWidth(), marked.getHeight()) / 20f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.RIGHT);
        // For 54 px text the shadow has a 6.75 px blur and is offset 3.375 px right and down.
        paint.setShadowLayer(size / 8, size / 16, size / 16, Color.BLACK);
        // Right alignment makes x the text's right end, so for 54 px text the right end and the
        // baseline sit 27 px in from the right and bottom edges.
        new Canvas(marked).drawText(getString(R.string.app_name), marked.getWidth() - size / 2, marked.getHeight() - size / 2, paint);
        return marked;
    }
}
