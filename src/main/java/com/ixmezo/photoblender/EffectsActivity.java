/*
 * Lets the user preview GPU filters on the image held in PhotoEditor.currentBitmap, then write the
 * filtered result back to that same static field. onCreate loads the bitmap into a GPUImageView
 * and into a plain ImageView used for comparison. It wires one button per filter type to
 * applyFilter and starts ThumbnailTask, which renders a small bordered preview of each filter in
 * the background and sets it as that button's background. applyFilter keeps the active filter and
 * its FilterTools.FilterAdjuster in fields, and the intensity SeekBar listener then drives them.
 * Confirm captures the rendered frame into PhotoEditor.currentBitmap and closes, back closes
 * without touching it, and the lifecycle overrides pause, resume, remove or destroy the optional
 * banner ad.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import ads.BannerAd;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import brarora.AttrIds;
import brarora.CrashReporter;
import brarora.LayoutIds;
import brarora.StringIds;
import brarora.ViewIds;

public class EffectsActivity extends Activity {

    RelativeLayout rootLayout;
    RelativeLayout panel;
    RelativeLayout bottomPanel;
    /**
     * GPU-backed view that shows sourceBitmap with currentFilter applied; its rendered frame is
     * what the confirm button saves.
     */
    GPUImageView imageView;
    Button confirmButton;
    Button compareButton;
    /**
     * Read from PhotoEditor.currentBitmap in onCreate; ThumbnailTask scales it for the previews,
     * so it has to be set before the task is started.
     */
    Bitmap sourceBitmap;
    SeekBar intensitySeekBar;
    TextView intensityLabel;
    SharedPreferences preferences;
    /**
     * Holds the unfiltered sourceBitmap and is kept INVISIBLE except while compareButton is held.
     */
    ImageView originalImageView;
    Animation slideInAnimation, slideOutAnimation;
    /**
     * Created in ThumbnailTask.onPreExecute and used only for off-screen thumbnail rendering,
     * separate from imageView, so building previews never changes the filter shown on screen.
     */
    GPUImage gpuImageHelper;

    /**
     * Set only when the Application object is a MainApplication; otherwise it stays null, no
     * banner is shown and onResume skips the premium check.
     */
    private MainApplication app = null;
    /**
     * Null when no banner was shown or after onResume removed it for a premium user; every
     * lifecycle method checks for null before touching it.
     */
    private BannerAd bannerAd = null;

    Button sepiaButton, hueButton, pixelationButton, grayscaleButton, gammaButton,
            posterizeButton, embossButton, highlightShadowButton, rgbButton, monochromeButton,
            whiteBalanceButton, vignetteButton, toneCurveButton, lookupAmatorkaButton,
            gaussianBlurButton, dilationButton, kuwaharaButton, rgbDilationButton,
            toonButton, bulgeDistortionButton, exposureButton, swirlButton,
            falseColorButton, colorBalanceButton, levelsFilterMinButton;

    /**
     * Maps slider progress onto the tunable parameter of currentFilter; applyFilter always
     * replaces it together with currentFilter.
     */
    private FilterTools.FilterAdjuster filterAdjuster;
    /**
     * The filter now set on imageView; its class decides whether a newly chosen filter replaces
     * it.
     */
    private GPUImageFilter currentFilter;

    /**
     * Sets a newly chosen filter on imageView and resets the slider to drive it. The swap happens
     * only when no filter is active yet, or when the new filter is non-null and of a different
     * class. Choosing one of the same class as the active filter, for example tapping Sepia twice,
     * changes nothing, so the slider stays where the user left it. Exceptions are printed and
     * reported to CrashReporter instead of reaching the click handler.
     */
    private void applyFilter(GPUImageFilter filter) {
        try {
            if (currentFilter == null || (filter != null && !currentFilter.getClass().equals(filter.getClass()))) {
                currentFilter = filter;
                imageView.setFilter(filter);
                // Built from the same object just passed to imageView, so adjusting it changes
                // what imageView renders.
                filterAdjuster = new FilterTools.FilterAdjuster(currentFilter);

                // Filters the adjuster cannot tune hide the slider with GONE, so it takes no
                // layout space instead of leaving an empty gap.
                if (filterAdjuster.canAdjust()) {
                    intensitySeekBar.setVisibility(View.VISIBLE);
                } else {
                    intensitySeekBar.setVisibility(View.GONE);
                }

                // Each new filter starts at 50, the midpoint if the bar keeps the default maximum
                // of 100. setProgress fires onProgressChanged only when the value really changes,
                // so the explicit adjust call below is what applies 50 when the bar already sat at
                // 50.
                intensitySeekBar.setProgress(50);
                filterAdjuster.adjust(intensitySeekBar.getProgress());
                imageView.requestRender();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView or Android throws; dropping the
        // title bar and setting FLAG_FULLSCREEN gives the editor the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(LayoutIds.activityEffects);

        // The cast is guarded so the activity still works under another Application class, just
        // without a banner.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }
        if (app != null) {
            // showBanner places the banner inside the adContainer view; the returned handle is
            // kept for pause, resume, remove and destroy.
            bannerAd = app.adManager.showBanner((ViewGroup) findViewById(ViewIds.adContainer));
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        panel = (RelativeLayout) findViewById(ViewIds.panelLayout);
        bottomPanel = (RelativeLayout) findViewById(ViewIds.bottomPanelLayout);
        rootLayout = (RelativeLayout) findViewById(ViewIds.rootLayout);
        // Hidden here and made visible again further down, where the slide-in animation starts on
        // it.
        rootLayout.setVisibility(ImageView.INVISIBLE);

        imageView = (GPUImageView) findViewById(ViewIds.gpuImageView);
        confirmButton = (Button) findViewById(ViewIds.confirmButton);

        intensitySeekBar = (SeekBar) findViewById(ViewIds.intensitySeekBar);
        // Matches the 50 that applyFilter sets for every newly chosen filter.
        intensitySeekBar.setProgress(50);

        intensityLabel = (TextView) findViewById(ViewIds.intensityLabel);
        compareButton = (Button) findViewById(ViewIds.compareButton);
        originalImageView = (ImageView) findViewById(ViewIds.originalImageView);

        // Each filter button looked up here gets a click listener below and a thumbnail background
        // from ThumbnailTask, so adding a filter means adding a field, a lookup, a listener, a
        // thumbnail field, a doInBackground step and an onPostExecute line.
        sepiaButton = (Button) findViewById(ViewIds.sepiaButton);
        hueButton = (Button) findViewById(ViewIds.hueButton);
        pixelationButton = (Button) findViewById(ViewIds.pixelationButton);
        grayscaleButton = (Button) findViewById(ViewIds.grayscaleButton);
        gammaButton = (Button) findViewById(ViewIds.gammaButton);
        posterizeButton = (Button) findViewById(ViewIds.posterizeButton);
        embossButton = (Button) findViewById(ViewIds.embossButton);
        highlightShadowButton = (Button) findViewById(ViewIds.highlightShadowButton);
        rgbButton = (Button) findViewById(ViewIds.rgbButton);
        monochromeButton = (Button) findViewById(ViewIds.monochromeButton);
        whiteBalanceButton = (Button) findViewById(ViewIds.whiteBalanceButton);
        vignetteButton = (Button) findViewById(ViewIds.vignetteButton);
        toneCurveButton = (Button) findViewById(ViewIds.toneCurveButton);
        lookupAmatorkaButton = (Button) findViewById(ViewIds.lookupAmatorkaButton);
        gaussianBlurButton = (Button) findViewById(ViewIds.gaussianBlurButton);
        dilationButton = (Button) findViewById(ViewIds.dilationButton);
        kuwaharaButton = (Button) findViewById(ViewIds.kuwaharaButton);
        rgbDilationButton = (Button) findViewById(ViewIds.rgbDilationButton);
        toonButton = (Button) findViewById(ViewIds.toonButton);
        bulgeDistortionButton = (Button) findViewById(ViewIds.bulgeDistortionButton);
        exposureButton = (Button) findViewById(ViewIds.exposureButton);
        swirlButton = (Button) findViewById(ViewIds.swirlButton);
        falseColorButton = (Button) findViewById(ViewIds.falseColorButton);
        colorBalanceButton = (Button) findViewById(ViewIds.colorBalanceButton);
        levelsFilterMinButton = (Button) findViewById(ViewIds.levelsFilterMinButton);

        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AttrIds.slideIn);
        slideOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), AttrIds.slideOut);

        rootLayout.setVisibility(RelativeLayout.VISIBLE);
        rootLayout.startAnimation(slideInAnimation);

        try {
            // The image arrives through the static PhotoEditor.currentBitmap; a null value is
            // turned into an exception so it takes the same report, toast and finish path as any
            // other load failure.
            sourceBitmap = PhotoEditor.currentBitmap;
            if (sourceBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }

            // Cast before dividing so the ratio keeps its fraction: 4000x3000 gives 1.333, where
            // int division would give 1. setRatio makes the GL view take the image's proportions.
            float aspectRatio = (float) sourceBitmap.getWidth() / sourceBitmap.getHeight();
            imageView.setRatio(aspectRatio);
            imageView.setImage(sourceBitmap);
            originalImageView.setImageBitmap(sourceBitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
            Toast.makeText(getApplicationContext(), getResources().getString(StringIds.imageLoadError).toString(), Toast.LENGTH_SHORT).show();
            // finish() only schedules the close; onCreate keeps running past this block.
            finish();
        }
        originalImageView.setVisibility(ImageView.INVISIBLE);

        try {
            // AsyncTask.execute runs onPreExecute synchronously on this thread before it returns,
            // so failures there are caught by this try; doInBackground then runs on a worker
            // thread.
            new ThumbnailTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
        }

        // Every filter button follows this pattern: FilterTools builds a filter of one type,
        // applyFilter takes it only if its class differs from the active one, and requestRender
        // redraws either way.
        sepiaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.SEPIA));
                imageView.requestRender();
            }
        });

        hueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.HUE));
                imageView.requestRender();
            }
        });

        pixelationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.PIXELATION));
                imageView.requestRender();
            }
        });

        grayscaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GRAYSCALE));
                imageView.requestRender();
            }
        });

        gammaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GAMMA));
                imageView.requestRender();
            }
        });

        posterizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.POSTERIZE));
                imageView.requestRender();
            }
        });

        embossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.EMBOSS));
                imageView.requestRender();
            }
        });

        highlightShadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.HIGHLIGHT_SHADOW));
                imageView.requestRender();
            }
        });

        rgbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.RGB));
                imageView.requestRender();
            }
        });

        monochromeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.MONOCHROME));
                imageView.requestRender();
            }
        });

        whiteBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.WHITE_BALANCE));
                imageView.requestRender();
            }
        });

        vignetteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.VIGNETTE));
                imageView.requestRender();
            }
        });

        toneCurveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.TONE_CURVE));
                imageView.requestRender();
            }
        });

        lookupAmatorkaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.LOOKUP_AMATORKA));
                imageView.requestRender();
            }
        });

        gaussianBlurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GAUSSIAN_BLUR));
                imageView.requestRender();
            }
        });

        dilationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.DILATION));
                imageView.requestRender();
            }
        });

        kuwaharaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.KUWAHARA));
                imageView.requestRender();
            }
        });

        rgbDilationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.RGB_DILATION));
                imageView.requestRender();
            }
        });

        toonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.TOON));
                imageView.requestRender();
            }
        });

        bulgeDistortionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.BULGE_DISTORTION));
                imageView.requestRender();
            }
        });

        exposureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.EXPOSURE));
                imageView.requestRender();
            }
        });

        swirlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.SWIRL));
                imageView.requestRender();
            }
        });

        falseColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.FALSE_COLOR));
                imageView.requestRender();
            }
        });

        colorBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.COLOR_BALANCE));
                imageView.requestRender();
            }
        });

        levelsFilterMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.LEVELS_FILTER_MIN));
                imageView.requestRender();
            }
        });

        // onProgressChanged fires for user drags and for the setProgress calls in applyFilter
        // alike, so both paths push the new value into the active adjuster.
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Null until the first filter button is used. Moving the slider before that only
                // calls imageView.requestRender().
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(progress);
                }
                imageView.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // capture() reads back the frame imageView rendered, so the saved bitmap
                    // carries the filter at its current slider value. Writing it to
                    // PhotoEditor.currentBitmap hands the result on through the same field the
                    // image came in by, and only then does the activity close.
                    PhotoEditor.currentBitmap = imageView.capture();
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }
            }
        });

        findViewById(ViewIds.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves PhotoEditor.currentBitmap as it was, discarding the filtered preview.
                finish();
            }
        });

        // Shows the unfiltered image while the button is held down
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // getAction() is compared directly, so only plain ACTION_DOWN and ACTION_UP change
                // visibility; moves and other actions fall through and change nothing.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        originalImageView.setVisibility(ImageView.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        originalImageView.setVisibility(ImageView.INVISIBLE);
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes this view receive the
                // matching ACTION_UP that hides the original again.
                return true;
            }
        });
    }

    /**
     * Returns a new bitmap larger by borderSize on every side, with inputBitmap drawn unscaled in
     * the middle. For example, a 100x50 input with borderSize 3 gives a 106x56 result, with the
     * input's top-left pixel landing at (3, 3). The result uses the input's Config, and
     * inputBitmap itself is not drawn on.
     */
    private Bitmap addBorder(Bitmap inputBitmap, int borderSize, int borderColor) {
        int width = inputBitmap.getWidth() + borderSize * 2;
        int height = inputBitmap.getHeight() + borderSize * 2;

        Bitmap bordered = Bitmap.createBitmap(width, height, inputBitmap.getConfig());
        Canvas canvas = new Canvas(bordered);
        // The whole canvas is filled with the border colour first; the bitmap drawn over it
        // afterwards leaves that colour showing only in the frame. A null Paint draws with default
        // settings.
        canvas.drawColor(borderColor);
        canvas.drawBitmap(inputBitmap, borderSize, borderSize, null);
        return bordered;
    }

    // Renders a bordered preview of every filter and uses it as the button background
    class ThumbnailTask extends AsyncTask<Void, Void, Void> {
        /**
         * All 25 fields start out pointing at one shared 200x200 copy made in onPreExecute;
         * doInBackground then reassigns each one to its own filtered, bordered result.
         */
        Bitmap sepiaThumbnail, hueThumbnail, pixelationThumbnail, grayscaleThumbnail,
                gammaThumbnail, posterizeThumbnail, embossThumbnail, highlightShadowThumbnail,
                rgbThumbnail, monochromeThumbnail, whiteBalanceThumbnail, vignetteThumbnail,
                toneCurveThumbnail, lookupAmatorkaThumbnail, gaussianBlurThumbnail,
                dilationThumbnail, kuwaharaThumbnail, rgbDilationThumbnail, toonThumbnail,
                bulgeDistortionThumbnail, exposureThumbnail, swirlThumbnail, falseColorThumbnail,
                colorBalanceThumbnail, levelsFilterMinThumbnail;

        /**
         * Runs whatever filter is currently set on gpuImageHelper over bitmap, then frames the
         * result with addBorder. On any Exception or Error it reports and returns the bitmap as
         * far as it got. That is the unfiltered input if filtering failed, or the filtered but
         * unframed image if only the border failed, so each button still gets some background.
         */
        private Bitmap applyFilterToBitmap(Bitmap bitmap) {
            try {
                bitmap = gpuImageHelper.getBitmapWithFilterApplied(bitmap);
                // The 3 px white frame makes each thumbnail 206x206.
                bitmap = addBorder(bitmap, 3, Color.WHITE);
            } catch (Exception | Error e) {
                e.printStackTrace();
                new CrashReporter().reportError(e, "Exception");
            }
            return bitmap;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.SEPIA));
            sepiaThumbnail = applyFilterToBitmap(sepiaThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.HUE));
            hueThumbnail = applyFilterToBitmap(hueThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.PIXELATION));
            pixelationThumbnail = applyFilterToBitmap(pixelationThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GRAYSCALE));
            grayscaleThumbnail = applyFilterToBitmap(grayscaleThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GAMMA));
            gammaThumbnail = applyFilterToBitmap(gammaThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.POSTERIZE));
            posterizeThumbnail = applyFilterToBitmap(posterizeThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.EMBOSS));
            embossThumbnail = applyFilterToBitmap(embossThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.HIGHLIGHT_SHADOW));
            highlightShadowThumbnail = applyFilterToBitmap(highlightShadowThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.RGB));
            rgbThumbnail = applyFilterToBitmap(rgbThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.MONOCHROME));
            monochromeThumbnail = applyFilterToBitmap(monochromeThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.WHITE_BALANCE));
            whiteBalanceThumbnail = applyFilterToBitmap(whiteBalanceThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.VIGNETTE));
            vignetteThumbnail = applyFilterToBitmap(vignetteThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.TONE_CURVE));
            toneCurveThumbnail = applyFilterToBitmap(toneCurveThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.LOOKUP_AMATORKA));
            lookupAmatorkaThumbnail = applyFilterToBitmap(lookupAmatorkaThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.GAUSSIAN_BLUR));
            gaussianBlurThumbnail = applyFilterToBitmap(gaussianBlurThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.DILATION));
            dilationThumbnail = applyFilterToBitmap(dilationThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.KUWAHARA));
            kuwaharaThumbnail = applyFilterToBitmap(kuwaharaThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.RGB_DILATION));
            rgbDilationThumbnail = applyFilterToBitmap(rgbDilationThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.TOON));
            toonThumbnail = applyFilterToBitmap(toonThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.BULGE_DISTORTION));
            bulgeDistortionThumbnail = applyFilterToBitmap(bulgeDistortionThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.EXPOSURE));
            exposureThumbnail = applyFilterToBitmap(exposureThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.SWIRL));
            swirlThumbnail = applyFilterToBitmap(swirlThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.FALSE_COLOR));
            falseColorThumbnail = applyFilterToBitmap(falseColorThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.COLOR_BALANCE));
            colorBalanceThumbnail = applyFilterToBitmap(colorBalanceThumbnail);

            gpuImageHelper.setFilter(FilterTools.createFilter(EffectsActivity.this, FilterTools.FilterType.LEVELS_FILTER_MIN));
            levelsFilterMinThumbnail = applyFilterToBitmap(levelsFilterMinThumbnail);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            sepiaButton.setBackground(new BitmapDrawable(getResources(), sepiaThumbnail));
            hueButton.setBackground(new BitmapDrawable(getResources(), hueThumbnail));
            pixelationButton.setBackground(new BitmapDrawable(getResources(), pixelationThumbnail));
            grayscaleButton.setBackground(new BitmapDrawable(getResources(), grayscaleThumbnail));
            gammaButton.setBackground(new BitmapDrawable(getResources(), gammaThumbnail));
            posterizeButton.setBackground(new BitmapDrawable(getResources(), posterizeThumbnail));
            embossButton.setBackground(new BitmapDrawable(getResources(), embossThumbnail));
            highlightShadowButton.setBackground(new BitmapDrawable(getResources(), highlightShadowThumbnail));
            rgbButton.setBackground(new BitmapDrawable(getResources(), rgbThumbnail));
            monochromeButton.setBackground(new BitmapDrawable(getResources(), monochromeThumbnail));
            whiteBalanceButton.setBackground(new BitmapDrawable(getResources(), whiteBalanceThumbnail));
            vignetteButton.setBackground(new BitmapDrawable(getResources(), vignetteThumbnail));
            toneCurveButton.setBackground(new BitmapDrawable(getResources(), toneCurveThumbnail));
            lookupAmatorkaButton.setBackground(new BitmapDrawable(getResources(), lookupAmatorkaThumbnail));
            gaussianBlurButton.setBackground(new BitmapDrawable(getResources(), gaussianBlurThumbnail));
            dilationButton.setBackground(new BitmapDrawable(getResources(), dilationThumbnail));
            kuwaharaButton.setBackground(new BitmapDrawable(getResources(), kuwaharaThumbnail));
            rgbDilationButton.setBackground(new BitmapDrawable(getResources(), rgbDilationThumbnail));
            toonButton.setBackground(new BitmapDrawable(getResources(), toonThumbnail));
            bulgeDistortionButton.setBackground(new BitmapDrawable(getResources(), bulgeDistortionThumbnail));
            exposureButton.setBackground(new BitmapDrawable(getResources(), exposureThumbnail));
            swirlButton.setBackground(new BitmapDrawable(getResources(), swirlThumbnail));
            falseColorButton.setBackground(new BitmapDrawable(getResources(), falseColorThumbnail));
            colorBalanceButton.setBackground(new BitmapDrawable(getResources(), colorBalanceThumbnail));
            levelsFilterMinButton.setBackground(new BitmapDrawable(getResources(), levelsFilterMinThumbnail));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sepiaThumbnail = hueThumbnail = pixelationThumbnail = grayscaleThumbnail =
                    gammaThumbnail = posterizeThumbnail = embossThumbnail = highlightShadowThumbnail =
                    rgbThumbnail = monochromeThumbnail = whiteBalanceThumbnail = vignetteThumbnail =
                    toneCurveThumbnail = lookupAmatorkaThumbnail = gaussianBlurThumbnail =
                    dilationThumbnail = kuwaharaThumbnail = rgbDilationThumbnail = toonThumbnail =
                    bulgeDistortionThumbnail = exposureThumbnail = swirlThumbnail = falseColorThumbnail =
                    colorBalanceThumbnail = levelsFilterMinThumbnail = Bitmap.createScaledBitmap(sourceBitmap, 200, 200, false);
            gpuImageHelper = new GPUImage(getApplicationContext());
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner when the activity is destroyed; skipped when none was shown or
        // onResume already removed it.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is out of the foreground.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Premium status is checked on every resume, so a change made while the activity was
        // paused takes effect when it returns. Nulling the field makes onPause and onDestroy skip
        // the banner from then on and keeps remove from running twice.
        if (app != null && app.isPremiumUnlocked()) {
            if (bannerAd != null) {
                bannerAd.remove();
                bannerAd = null;
            }
        } else {
            if (bannerAd != null) {
                // Otherwise the banner picks up again after onPause paused it.
                bannerAd.resume();
            }
        }
    }
}
