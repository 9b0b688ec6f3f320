/*
 * Robolectric tests that drive MainActivity's layer tools and its tutorial through the shared
 * helpers in EditorMainSupport. Each test picks a tutorial step in the default preferences, starts
 * the editor, and adds layers through the gallery and crop path. It then dispatches synthetic
 * touches and clicks and checks layer transforms, pixel alpha on the brush layer, panel visibility
 * and the static fields MainActivity.activeBrushLayer and MainActivity.originalBitmap. Because
 * those fields are static, they outlive a single editor, so every test starts through startEditor,
 * which clears activeBrushLayer first.
 */
package com.ixmezo.photoblender;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.ixmezo.photoblender.EditorMainSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools on the selected layer, and the tutorial that walks through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMainLayerToolsTest {

    /**
     * Runs before every test, so any runtime check the editor makes for gallery or camera access
     * finds both permissions already granted.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    /**
     * Draws the layer once onto a throwaway 10x10 canvas so the bitmap is read as of a fresh draw,
     * then takes the pixel's alpha byte; the unsigned shift gives 0..255, so an opaque pixel
     * 0xFF00FF00 yields 255 rather than -1.
     */
    private static int alphaAt(BlurDrawView layer, int x, int y) {
        layer.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        return ((BitmapDrawable) layer.getDrawable()).getBitmap().getPixel(x, y) >>> 24;
    }

    /**
     * A horizontal 80 px stroke from x 60 to 140 at height y, passing through (100, y), which is
     * the pixel alphaAt is later asked about.
     */
    private static void stroke(View view, float y) {
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 60, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 140, y));
    }

    private static int visibility(MainActivity editor, int id) {
        return editor.findViewById(id).getVisibility();
    }

    /**
     * Step 5 is the last step the tutorial test reaches, so the tools are not held by the tutorial
     * here.
     */
    @Test
    public void touchSelectsTheLayerAndTwoFingersScaleAndRotateIt() throws Exception {
        setTutorialStep(5);
        MainActivity editor = startEditor(new Intent());
        RelativeLayout layer = addLayerFromGallery(editor, png(200, 200, 0xFFFF0000));
        // Child 1 is the view expected to become the brush layer; child 0 is expected to hold the
        // bitmap that becomes MainActivity.originalBitmap.
        BlurDrawView blurred = (BlurDrawView) layer.getChildAt(1);

        layer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertSame(blurred, MainActivity.activeBrushLayer);
        assertSame(((BitmapDrawable) ((BlurDrawView) layer.getChildAt(0)).getDrawable()).getBitmap(), MainActivity.originalBitmap);
        // Selecting the layer is expected to set the alpha bar to 130, written as 255 - 125.
        assertEquals(255 - 125, ((SeekBar) editor.findViewById(R.id.seek_bar_alpha)).getProgress());
        // bt1 appears once a layer is selected; the next test uses it to delete the layer.
        assertEquals(View.VISIBLE, visibility(editor, R.id.bt1));

        // Second finger at (200,100); it moves to (100,300): the span turns by 90° and doubles.
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
        // Pointer 0 stays at (100,100) while pointer 1 moves, so the span between them goes from
        // (100,0) to (0,200).
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        // Scale is the ratio of span lengths, 200 / 100 = 2; rotation is the change in span angle,
        // from 0° to 90°.
        assertEquals(2f, layer.getScaleX(), 1e-4f);
        assertEquals(90f, layer.getRotation(), 1e-3f);
        // The focus went from (150,100) to (100,200).
        assertEquals(-50f, layer.getTranslationX(), 1e-3f);
        // Translation follows the focus delta: x 100 - 150 = -50, y 200 - 100 = 100.
        assertEquals(100f, layer.getTranslationY(), 1e-3f);
        // The brush keeps its size on screen: the stroke in the layer is halved.
        assertEquals(utils.DensityUtils.dpToPx(editor, 15), blurred.strokeWidth);
        // The pointer index sits in the action's index bits, so this lifts pointer 1 and leaves
        // pointer 0 down until the following ACTION_UP.
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 100, 300));
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));

        // One finger drags the layer (through its scale and rotation).
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A 10 px move along x on screen is expected to come out as +20 on y: turned by the
        // layer's 90° and doubled by its scale of 2, so x stays at -50 and y goes from 100 to 120.
        layer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 100));
        assertEquals(-50f, layer.getTranslationX(), 1e-3f);
        assertEquals(120f, layer.getTranslationY(), 1e-3f);
    }

    @Test
    public void opacityBlurEraseUndoRedoVisibilityAndDelete() throws Exception {
        setTutorialStep(5);
        MainActivity editor = startEditor(new Intent());
        RelativeLayout layer = addLayerFromGallery(editor, png(200, 200, 0xFF00FF00));
        // Selection happens on touch, so activeBrushLayer is only read after the tap.
        tap(layer, 100, 100);
        BlurDrawView blurred = MainActivity.activeBrushLayer;

        ((SeekBar) editor.findViewById(R.id.seek_bar_alpha)).setProgress(55);
        // The alpha bar works inverted: progress 55 gives an image alpha of 255 - 55 = 200.
        assertEquals(200, blurred.getImageAlpha());
        ((SeekBar) editor.findViewById(R.id.activity_main_second_blus_seek_bar)).setProgress(10);
        // The blur bar's level is mirrored into the layer's content description as text.
        assertEquals("10", blurred.getContentDescription());

        editor.findViewById(R.id.blur_btn).performClick();
        assertTrue(blurred.isBrushEnabled());
        assertEquals(View.VISIBLE, visibility(editor, R.id.activity_main_blur_control_layout));
        // Before any stroke the green layer is fully opaque at the checked pixel.
        assertEquals(255, alphaAt(blurred, 100, 100));
        stroke(blurred, 100);
        assertEquals(View.VISIBLE, visibility(editor, R.id.controls_layout));
        // The stroke through (100,100) must take the pixel below half opacity, and the controls
        // layout must be showing afterwards.
        assertTrue(alphaAt(blurred, 100, 100) < 128);
        // Undo brings the pixel back to 255; redo then reapplies the same stroke.
        editor.findViewById(R.id.undo).performClick();
        assertEquals(255, alphaAt(blurred, 100, 100));
        editor.findViewById(R.id.redo).performClick();
        assertTrue(alphaAt(blurred, 100, 100) < 128);

        // The first click shows image2_layout and turns the brush off; the second click hides the
        // layout again.
        editor.findViewById(R.id.roundVisibilityBtn).performClick();
        assertEquals(View.VISIBLE, visibility(editor, R.id.image2_layout));
        assertFalse(blurred.isBrushEnabled());
        editor.findViewById(R.id.roundVisibilityBtn).performClick();
        assertEquals(View.GONE, visibility(editor, R.id.image2_layout));

        // bt1 removes the selected layer; with it the editor must clear activeBrushLayer, so no
        // stale layer stays active.
        editor.findViewById(R.id.bt1).performClick();
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.layersLayout)).getChildCount());
        assertNull(MainActivity.activeBrushLayer);
    }

    @Test
    public void clearAllSidePanelAndToolPanel() throws Exception {
        setTutorialStep(5);
        MainActivity editor = startEditor(new Intent());
        // The first layer added sits at index 0 of layersLayout; only that one is kept, for the
        // lock check.
        RelativeLayout first = addLayerFromGallery(editor, png(100, 100, 0xFF000000));
        addLayerFromGallery(editor, png(100, 100, 0xFFFFFFFF));

        // back_btn toggles the top tutorial layout: the first click shows it, the second hides it.
        editor.findViewById(R.id.back_btn).performClick();
        assertEquals(View.VISIBLE, visibility(editor, R.id.top_tutorial_layout));
        editor.findViewById(R.id.back_btn).performClick();
        assertEquals(View.GONE, visibility(editor, R.id.top_tutorial_layout));

        // The toggle opens the side panel, whose list must hold one row per layer, here 2.
        editor.findViewById(R.id.toggle_button).performClick();
        assertEquals(View.VISIBLE, visibility(editor, R.id.fragmentContainer));
        DragListView list = editor.findViewById(R.id.layer_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // The bottom row is the first layer; its lock stops it from being selected.
        item(list.getRecyclerView(), 1).findViewById(R.id.img_lock).performClick();
        // Locking is recorded in the layer's content description.
        assertEquals("Locked", first.getContentDescription());
        tap(first, 50, 50);
        // startEditor cleared activeBrushLayer and nothing has been selected since, so null here
        // shows the tap on the locked layer selected nothing.
        assertNull(MainActivity.activeBrushLayer);
        editor.findViewById(R.id.close_panel).performClick();
        // Closing the panel only takes effect after posted work runs, so the looper is idled
        // before the checks.
        idle();
        assertEquals(View.GONE, visibility(editor, R.id.fragmentContainer));
        assertEquals(View.VISIBLE, visibility(editor, R.id.toggle_button));

        // restore asks for confirmation in a dialog; confirming removes every layer but must leave
        // the editor open.
        editor.findViewById(R.id.restore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.layersLayout)).getChildCount());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void tutorialStepsAdvanceAndUnlockTheButtons() throws Exception {
        // No step is set, so the editor sees fresh preferences, which the checks treat as step 0:
        // the first hint shows and new_pic_btn is locked.
        MainActivity editor = startEditor(new Intent());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext));
        assertFalse(editor.findViewById(R.id.new_pic_btn).isEnabled());

        // 0 → 1: a canvas colour.
        editor.findViewById(R.id.back_btn).performClick();
        // Item 0 of the bottom list opens an alert; confirming it picks a canvas colour, and idle
        // lets the posted step change land.
        item(editor.findViewById(R.id.recyclerview_bottom), 0).findViewById(R.id.imageView1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, tutorialStep());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext2));
        assertTrue(editor.findViewById(R.id.new_pic_btn).isEnabled());

        // 1 → 2: a layer; 2 → 3: touching it.
        RelativeLayout layer = addLayerFromGallery(editor, png(200, 200, 0xFF795548));
        assertEquals(2, tutorialStep());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext3));
        tap(layer, 100, 100);
        assertEquals(3, tutorialStep());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext10));

        // 3 → 4: releasing a bar leaves only the brush button on.
        SeekBar alpha = editor.findViewById(R.id.seek_bar_alpha);
        // A tap in the middle of the alpha bar stands for releasing it, which moves the tutorial
        // to 4 and leaves only the brush button enabled.
        tap(alpha, alpha.getWidth() / 2f, alpha.getHeight() / 2f);
        assertEquals(4, tutorialStep());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext4));
        assertFalse(editor.findViewById(R.id.savebtn).isEnabled());
        assertTrue(editor.findViewById(R.id.blur_btn).isEnabled());

        // 4 → 5: a brush stroke; the buttons unlock at the next touch.
        editor.findViewById(R.id.blur_btn).performClick();
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext5));
        // The stroke goes onto whichever layer is active, the one selected by the tap above.
        stroke(MainActivity.activeBrushLayer, 100);
        assertEquals(5, tutorialStep());
        assertEquals(View.VISIBLE, visibility(editor, R.id.tuttext6));
        assertFalse(editor.findViewById(R.id.savebtn).isEnabled());
        // Save unlocks only after this touch on the tutorial image, not at the step change itself;
        // click_remixer then shows and is dismissed by a tap.
        tap(editor.findViewById(R.id.tutclickimage), 10, 10);
        assertTrue(editor.findViewById(R.id.savebtn).isEnabled());
        assertEquals(View.VISIBLE, visibility(editor, R.id.click_remixer));
        tap(editor.findViewById(R.id.click_remixer), 10, 10);
        assertEquals(View.GONE, visibility(editor, R.id.click_remixer));
    }
}
