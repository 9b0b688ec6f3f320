/*
 * Robolectric tests for PhotoEditor and the screens it opens: orientation, frames, effects,
 * stickers and text, plus saving to share. The photo enters through the static
 * MainActivity.exportBitmap, and each screen's apply or confirm writes its result to the static
 * PhotoEditor.currentBitmap. The editor shows that bitmap again when it resumes, and the next
 * screen opened also starts from it. Screens are opened by clicking the editor's button and
 * building the activity from the intent it started. Private fields and methods are reached through
 * reflection to check filter parameters and frame overlay directly.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.msl.textmodule.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import sticker.StickerView;
import textsticker.TextStickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** PhotoEditor and the five editing screens it opens, each run on the test's own photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreensTest {

    /** A w x h photo: red left half, blue right half, green bottom-left pixel. */
    private static Bitmap photo(int w, int h) {
        // For a 40x20 photo, columns 0..19 are red and 20..39 are blue, since w / 2 is 20.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                b.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
            }
        }
        // A single green pixel at the bottom-left marks where orientation changes move the
        // picture.
        b.setPixel(0, h - 1, Color.GREEN);
        return b;
    }

    /**
     * Kept so a test can pause and resume the editor and see it reload the current bitmap.
     */
    private ActivityController<PhotoEditor> editorController;

    /** Opens PhotoEditor on the photo, as MainActivity's save does. */
    private PhotoEditor editor(Bitmap photo, String postKey) {
        // Set before the build, so the photo is in place when the activity is created; a null
        // postKey adds no extra.
        MainActivity.exportBitmap = photo;
        Intent start = new Intent(Intent.ACTION_MAIN);
        if (postKey != null) {
            start.putExtra("postKey", postKey);
        }
        editorController = Robolectric.buildActivity(PhotoEditor.class, start).setup();
        return editorController.get();
    }

    /** Clicks a PhotoEditor button and runs the screen it starts. */
    private static <T extends Activity> T open(PhotoEditor editor, int button, Class<T> screen) {
        editor.findViewById(button).performClick();
        // Reads the next started activity, so one click must start exactly the screen being
        // asserted.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The screen is built on the editor's own intent, and the looper is idled for work it
        // posted on start.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view shows anything other than a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void touch(View v, int action, float x, float y, long time) {
        // time is both down time and event time; the event is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Lays out a list and clicks its item's thumbnail. */
    private static void pick(RecyclerView list, int position) {
        // A 1000x100 layout binds the rows on screen; the position must fit in it or the holder
        // lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView1).performClick();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so a field inherited from a
        // superclass throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void editorShowsTheExportAndEachReturnedEdit() {
        Bitmap photo = photo(40, 20);
        PhotoEditor editor = editor(photo, null);
        ImageView view = editor.findViewById(R.id.photoView);
        assertSame(photo, shown(view));

        // An edit applied in one screen is what the next screen and the editor see.
        OrientationActivity orientation = open(editor, R.id.orientationButton, OrientationActivity.class);
        // Rotating right turns the 40x20 photo into 20x40, and apply writes it back before the
        // screen finishes.
        orientation.findViewById(R.id.rotateRightButton).performClick();
        orientation.findViewById(R.id.applyButton).performClick();
        assertTrue(orientation.isFinishing());
        FramesActivity frames = open(editor, R.id.framesButton, FramesActivity.class);
        // The frames screen opened next already shows the rotated width of 20.
        assertEquals(20, shown((ImageView) frames.findViewById(R.id.previewImage)).getWidth());

        // Pausing and resuming makes the editor show PhotoEditor.currentBitmap, now 20x40.
        editorController.pause().resume();
        assertSame(PhotoEditor.currentBitmap, shown(view));
        assertEquals(20, shown(view).getWidth());
        assertEquals(40, shown(view).getHeight());
    }

    @Test
    public void effectsOffersEveryFilterAndConfirmWritesThePhotoBack() throws Exception {
        Bitmap photo = photo(40, 20);
        PhotoEditor editor = editor(photo, null);
        EffectsActivity effects = open(editor, R.id.effectsButton, EffectsActivity.class);

        int[] buttons = {R.id.sepiaButton, R.id.hueButton, R.id.pixelationButton, R.id.grayscaleButton,
                R.id.gammaButton, R.id.posterizeButton, R.id.embossButton, R.id.highlightShadowButton,
                R.id.rgbButton, R.id.monochromeButton, R.id.whiteBalanceButton, R.id.vignetteButton,
                R.id.toneCurveButton, R.id.lookupAmatorkaButton, R.id.gaussianBlurButton, R.id.dilationButton,
                R.id.kuwaharaButton, R.id.rgbDilationButton, R.id.toonButton, R.id.bulgeDistortionButton,
                R.id.exposureButton, R.id.swirlButton, R.id.falseColorButton, R.id.colorBalanceButton,
                R.id.levelsFilterMinButton};
        // The thumbnails are made off the UI thread: 200x200 plus a 3 px border.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s until the last button's background becomes a BitmapDrawable, idling
        // the main looper each pass so results posted from the worker are applied.
        while (!(effects.findViewById(buttons[24]).getBackground() instanceof BitmapDrawable)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        SeekBar intensity = effects.findViewById(R.id.intensitySeekBar);
        // One flag per button, in the same order, telling whether the intensity bar should show
        // for that filter.
        boolean[] adjustable = {true, true, true, false, true, true, true, true, true, true, true, true,
                false, false, true, false, true, false, true, true, true, true, false, true, true};
        GPUImageFilter last = null;
        for (int i = 0; i < buttons.length; i++) {
            // 206 = 200 plus a 3 px border on each side.
            assertEquals(206, ((BitmapDrawable) effects.findViewById(buttons[i]).getBackground()).getBitmap().getWidth());
            effects.findViewById(buttons[i]).performClick();
            GPUImageFilter current = (GPUImageFilter) field(effects, "currentFilter");
            // Every click installs a new filter instance, never the previous one.
            assertNotSame(last, current);
            last = current;
            assertEquals("filter " + i, adjustable[i], intensity.getVisibility() == View.VISIBLE);
        }
        // The bar drives the filter on show: sepia's intensity runs 0..2.
        effects.findViewById(R.id.sepiaButton).performClick();
        // Opening sepia sets intensity to 1, the middle of its 0..2 range; progress 100 then maps
        // to 2.
        assertEquals(1f, field(field(effects, "currentFilter"), "intensity"));
        intensity.setProgress(100);
        assertEquals(2f, field(field(effects, "currentFilter"), "intensity"));

        View compare = effects.findViewById(R.id.compareButton);
        View original = effects.findViewById(R.id.originalImageView);
        // Holding compare shows the original image; releasing it makes it invisible again.
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertEquals(View.VISIBLE, original.getVisibility());
        touch(compare, MotionEvent.ACTION_UP, 1, 1, 10);
        assertEquals(View.INVISIBLE, original.getVisibility());

        // The renderer is a stand-in, so the photo comes back unfiltered.
        PhotoEditor.currentBitmap = null;
        effects.findViewById(R.id.confirmButton).performClick();
        assertSame(photo, PhotoEditor.currentBitmap);
        assertTrue(effects.isFinishing());
    }

    @Test
    public void filterAdjusterMapsTheSliderOntoEachRange() throws Exception {
        // Each filter type is paired with its field name and the values expected at 0, 50 and 100
        // percent.
        FilterTools.FilterType[] types = {FilterTools.FilterType.SEPIA, FilterTools.FilterType.WHITE_BALANCE,
                FilterTools.FilterType.POSTERIZE, FilterTools.FilterType.EXPOSURE};
        String[] names = {"intensity", "temperature", "colorLevels", "exposure"};
        // Values are linear over each range, for example white balance 2000 + 6000 x 50 / 100 =
        // 5000. Posterize holds boxed Integers and the rest Floats, and assertEquals on Objects
        // needs the matching boxed type.
        Object[][] expected = {{0f, 1f, 2f}, {2000f, 5000f, 8000f}, {1, 25, 50}, {-2f, 0f, 2f}};
        int[] percents = {0, 50, 100};
        for (int t = 0; t < types.length; t++) {
            GPUImageFilter filter = FilterTools.createFilter(RuntimeEnvironment.getApplication(), types[t]);
            FilterTools.FilterAdjuster adjuster = new FilterTools.FilterAdjuster(filter);
            assertTrue(adjuster.canAdjust());
            for (int p = 0; p < percents.length; p++) {
                adjuster.adjust(percents[p]);
                assertEquals(types[t] + "@" + percents[p], expected[t][p], field(filter, names[t]));
            }
        }
        // Grayscale has no parameter, so its adjuster reports nothing to adjust.
        assertFalse(new FilterTools.FilterAdjuster(FilterTools.createFilter(
                RuntimeEnvironment.getApplication(), FilterTools.FilterType.GRAYSCALE)).canAdjust());
    }

    @Test
    public void framesListsThirtyFramesAndKeepsThePreviewWhenNoneDecodes() {
        Bitmap photo = photo(40, 20);
        PhotoEditor editor = editor(photo, null);
        FramesActivity frames = open(editor, R.id.framesButton, FramesActivity.class);
        RecyclerView list = frames.findViewById(R.id.frameList);
        // Thirty frames are listed whatever the photo.
        assertEquals(30, list.getAdapter().getItemCount());

        ImageView preview = frames.findViewById(R.id.previewImage);
        pick(list, 0);
        // No frame decodes here, so picking one leaves the preview on the photo object itself.
        assertSame(photo, shown(preview));

        touch(frames.findViewById(R.id.compareButton), MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Pressing compare also keeps that same object.
        assertSame(photo, shown(preview));
        touch(frames.findViewById(R.id.compareButton), MotionEvent.ACTION_UP, 1, 1, 10);

        PhotoEditor.currentBitmap = null;
        frames.findViewById(R.id.applyButton).performClick();
        // Apply writes the unframed photo back and finishes the screen.
        assertSame(photo, PhotoEditor.currentBitmap);
        assertTrue(frames.isFinishing());
    }

    @Test
    public void frameIsStretchedOverThePhoto() throws Exception {
        // Only constructed, with no lifecycle run, which is enough to call the private overlay
        // method.
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class).get();
        Method overlay = FramesActivity.class.getDeclaredMethod("overlayBitmaps", Bitmap.class, Bitmap.class);
        overlay.setAccessible(true);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.setPixel(3, 3, Color.YELLOW);
        // A 4x4 frame with one yellow corner pixel is stretched over the 40x20 photo, so the
        // corner lands at (39,19).
        Bitmap out = (Bitmap) overlay.invoke(frames, photo(40, 20), frame);
        assertEquals(40, out.getWidth());
        assertEquals(20, out.getHeight());
        assertEquals(Color.YELLOW, out.getPixel(39, 19));
        // Transparent frame pixels let the photo through: (1,1) stays red.
        assertEquals(Color.RED, out.getPixel(1, 1));
    }

    @Test
    public void orientationRotatesAndFlipsThePixels() {
        // A 4x2 photo: green at (0,1), red in columns 0..1, blue in 2..3.
        Bitmap photo = photo(4, 2);
        PhotoEditor editor = editor(photo, null);
        OrientationActivity orientation = open(editor, R.id.orientationButton, OrientationActivity.class);
        ImageView preview = orientation.findViewById(R.id.previewImage);

        // Clockwise: the bottom-left pixel goes to the top-left.
        orientation.findViewById(R.id.rotateRightButton).performClick();
        Bitmap right = shown(preview);
        assertEquals(2, right.getWidth());
        assertEquals(4, right.getHeight());
        // Clockwise gives 2x4, and the green pixel moves from (0,1) to (0,0).
        assertEquals(Color.GREEN, right.getPixel(0, 0));
        // Back again, then counter-clockwise: the bottom-left pixel goes to the bottom-right.
        orientation.findViewById(R.id.rotateLeftButton).performClick();
        // Left again returns to 4x2 with green back at (0,1); another left gives 2x4 with green at
        // (1,3); right then restores 4x2.
        assertEquals(Color.GREEN, shown(preview).getPixel(0, 1));
        orientation.findViewById(R.id.rotateLeftButton).performClick();
        assertEquals(Color.GREEN, shown(preview).getPixel(1, 3));
        orientation.findViewById(R.id.rotateRightButton).performClick();

        orientation.findViewById(R.id.flipHorizontalButton).performClick();
        // Flipping horizontally moves green to (3,1), and (0,0) takes the blue from the old (3,0).
        assertEquals(Color.GREEN, shown(preview).getPixel(3, 1));
        assertEquals(Color.BLUE, shown(preview).getPixel(0, 0));
        orientation.findViewById(R.id.flipVerticalButton).performClick();
        // Flipping vertically then moves green from (3,1) to (3,0).
        assertEquals(Color.GREEN, shown(preview).getPixel(3, 0));

        // Previews don't touch the shared bitmap; only apply writes it.
        assertSame(photo, PhotoEditor.currentBitmap);
        orientation.findViewById(R.id.applyButton).performClick();
        assertEquals(Color.GREEN, PhotoEditor.currentBitmap.getPixel(3, 0));
    }

    @Test
    public void stickersAreAddedSelectedFadedDeletedAndCaptured() {
        Bitmap photo = photo(200, 100);
        PhotoEditor editor = editor(photo, null);
        StickerActivity stickers = open(editor, R.id.stickerButton, StickerActivity.class);
        RecyclerView list = stickers.findViewById(R.id.stickerList);
        // 145 stickers are listed.
        assertEquals(145, list.getAdapter().getItemCount());
        ViewGroup container = stickers.findViewById(R.id.stickerContainer);
        View toolbar = stickers.findViewById(R.id.toolbarLayout);

        pick(list, 0);
        assertEquals(1, container.getChildCount());
        StickerView sticker = (StickerView) container.getChildAt(0);
        // Touching the sticker selects it and shows its toolbar; the alpha bar then sets that
        // sticker's alpha progress.
        touch(sticker, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(sticker, MotionEvent.ACTION_UP, 5, 5, 10);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        ((SeekBar) stickers.findViewById(R.id.alphaSeekBar)).setProgress(100);
        assertEquals(100, sticker.getAlphaProg());

        View delete = stickers.findViewById(R.id.deleteButton);
        delete.performClick();
        // Deleting the only sticker empties the container and hides the delete button until
        // another sticker is added.
        assertEquals(0, container.getChildCount());
        assertEquals(View.INVISIBLE, delete.getVisibility());
        pick(list, 1);
        assertEquals(View.VISIBLE, delete.getVisibility());

        // Delete takes the sticker touched last, not the one added last.
        pick(list, 2);
        // The stickers from picks 1 and 2 are now both in the container, in that order.
        View first = container.getChildAt(0), second = container.getChildAt(1);
        touch(first, MotionEvent.ACTION_DOWN, 5, 5, 20);
        touch(first, MotionEvent.ACTION_UP, 5, 5, 30);
        delete.performClick();
        assertEquals(1, container.getChildCount());
        assertSame(second, container.getChildAt(0));

        // The capture is the photo's own size, with the sticker layer over it.
        shadowOf(getMainLooper()).idle();
        // Apply captures a new bitmap the size of the photo, and the sticker-free corner (2,2)
        // keeps the photo's red.
        stickers.findViewById(R.id.applyButton).performClick();
        assertNotSame(photo, PhotoEditor.currentBitmap);
        assertEquals(200, PhotoEditor.currentBitmap.getWidth());
        assertEquals(100, PhotoEditor.currentBitmap.getHeight());
        assertEquals(Color.RED, PhotoEditor.currentBitmap.getPixel(2, 2));
        assertTrue(stickers.isFinishing());
    }

    @Test
    public void textIsWrittenPlacedMovedEditedAndCaptured() {
        Bitmap photo = photo(200, 100);
        PhotoEditor editor = editor(photo, null);
        TextActivity1 text = open(editor, R.id.textButton, TextActivity1.class);
        ViewGroup container = text.findViewById(R.id.textContainer);
        ShadowActivity shadow = shadowOf(text);

        // Adding text starts the text module with "0" as the background extra; its result places
        // one TextStickerView.
        text.findViewById(R.id.addTextButton).performClick();
        Intent request = shadow.getNextStartedActivity();
        assertEquals("0", request.getStringExtra("bgDrawable"));
        shadow.receiveResult(request, Activity.RESULT_OK, writeText(request, "Hello"));
        assertEquals(1, container.getChildCount());
        TextStickerView placed = (TextStickerView) container.getChildAt(0);
        assertEquals("Hello", placed.getTextInfo().getText());

        float x = placed.getTranslationX();
        // A 20 px drag along x moves the text by 20 within half a pixel.
        touch(placed, MotionEvent.ACTION_DOWN, 10, 10, 0);
        touch(placed, MotionEvent.ACTION_MOVE, 30, 15, 20);
        touch(placed, MotionEvent.ACTION_UP, 30, 15, 30);
        assertEquals(x + 20, placed.getTranslationX(), 0.5f);

        // A double tap reopens the editor on this text; the edit replaces it in place.
        touch(placed, MotionEvent.ACTION_DOWN, 30, 15, 100);
        touch(placed, MotionEvent.ACTION_UP, 30, 15, 150);
        // Two taps 150 ms apart, from the first up at 150 to the second down at 250, make the
        // double tap.
        touch(placed, MotionEvent.ACTION_DOWN, 30, 15, 250);
        touch(placed, MotionEvent.ACTION_UP, 30, 15, 300);
        Intent edit = shadow.getNextStartedActivity();
        // The edit request carries the current text; the result changes the same view, keeps one
        // child and holds the position within a pixel.
        assertEquals("Hello", edit.getStringExtra("text"));
        shadow.receiveResult(edit, Activity.RESULT_OK, writeText(edit, "Bye"));
        assertEquals(1, container.getChildCount());
        assertEquals("Bye", placed.getTextInfo().getText());
        assertEquals(x + 20, placed.getTranslationX(), 1f);

        shadowOf(getMainLooper()).idle();
        text.findViewById(R.id.applyButton).performClick();
        // The captured picture again has the photo's 200x100 size.
        assertEquals(200, PhotoEditor.currentBitmap.getWidth());
        assertEquals(100, PhotoEditor.currentBitmap.getHeight());
        assertTrue(text.isFinishing());
    }

    /** Runs the text module on the request, types the text and presses Done. */
    private static Intent writeText(Intent request, String words) {
        TextActivity module = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        // The text field is the first child and Done the second child of the module's root layout,
        // so this depends on the order of that layout.
        EditText field = (EditText) ((ViewGroup) ((ViewGroup) module.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        field.setText(words);
        ((ViewGroup) ((ViewGroup) module.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(module).getResultCode());
        // Returns the module's result intent for the caller to feed back to the screen that asked.
        return shadowOf(module).getResultIntent();
    }

    @Test
    public void saveWritesThePictureAndOpensShare() throws Exception {
        // The check below expects exactly one file in the folder, so storage is reset first.
        SharePremiumSupport.freshStorage();
        Bitmap photo = photo(40, 20);
        PhotoEditor editor = editor(photo, "post-7");
        editor.findViewById(R.id.saveButton).performClick();
        // Save must start ShareActivity, passing the source screen and the postKey on.
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("PhotoEditor", share.getStringExtra("from"));
        assertEquals("post-7", share.getStringExtra("postKey"));
        // The saved bitmap is the photo object itself, as no edit was applied.
        assertSame(photo, PhotoEditor.finalBitmap);
        File[] saved = new File(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES), "Photo Overlays").listFiles();
        assertEquals(1, saved.length);
        // The share URI points at the saved file, which decodes back to the photo's width of 40.
        assertTrue(share.getData().toString().endsWith(saved[0].getName()));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
