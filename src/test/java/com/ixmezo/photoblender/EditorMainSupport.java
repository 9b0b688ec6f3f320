/*
 * Shared steps for the MainActivity tests: one-colour PNG files, the tutorial step kept under the
 * "tut" preference key, editor start-up, looper idling, list layout and synthetic multi-touch
 * events. addLayerFromGallery joins these into the full path the app takes for a new layer: it
 * clicks through the editor's dialog, then pickFromGalleryAndCrop answers the picker and crop
 * screens in the order the editor starts them and returns both results to the editor. Callers
 * start the editor through startEditor before adding layers, since the gallery path reads results
 * started by that editor.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the editor-main tests. */
final class EditorMainSupport {

    /**
     * Only static helpers; no instances.
     */
    private EditorMainSupport() {
    }

    /** A PNG file of one colour, written with the JDK. */
    static File png(int width, int height, int argb) throws Exception {
        // TYPE_INT_ARGB keeps the alpha byte, so a colour such as 0xFF00FF00 is written fully
        // opaque; every pixel of width x height gets the same value.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, argb);
            }
        }
        // Each call makes a new temporary file that is deleted when the JVM exits.
        File file = File.createTempFile("editor-main", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * commit writes synchronously, so the step is stored before the activity is built and reads
     * it.
     */
    static void setTutorialStep(int step) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("tut", step).commit();
    }

    static int tutorialStep() {
        // Returns -1 when the key was never written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("tut", -1);
    }

    static MainActivity startEditor(Intent intent) {
        // activeBrushLayer is static and would otherwise carry a layer over from an earlier test.
        MainActivity.activeBrushLayer = null;
        // setup takes the activity through create, start and resume; idle then runs work posted
        // during start-up.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    /** Runs posted work and a layout pass. */
    static void idle() {
        // Advances the paused main looper by 300 ms, running every task due within that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Idles until the condition holds, for work done on background threads (AsyncTask). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling and a 10 ms sleep, so at least five seconds of real time,
        // before the final assert fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The item view at a position, after laying the list out. */
    static View item(RecyclerView list, int position) {
        // Measuring and laying out at an exact 1000x200 makes the RecyclerView bind rows; a
        // position whose row doesn't fit in that area has no holder, and the call below then
        // throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A touch event; the coordinates are pairs x, y for pointer 0, 1, … */
    static MotionEvent event(int action, float... xy) {
        // An odd-length array drops its last value; pointer ids run 0..count-1, the same as their
        // indices.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // Down and event time are both 0; precision is 1 and the source is the touchscreen, so a
        // single-pointer call gives an ordinary touch. Actions with a pointer index must already
        // carry it in the action value.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static void tap(View view, float x, float y) {
        // Down then up at the same point with no time between them.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }

    /** Answers a started picker or crop screen: the next activity started for result must be of that class or action. */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // Removes and returns the next recorded start-for-result, or null if there is none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * The gallery path as the app joins it: the picker returns the file, the app starts CropActivity1 with it and
     * the given request code, CropActivity1 crops, and its result goes back to the editor.
     */
    static void pickFromGalleryAndCrop(MainActivity editor, File image, int expectedRequest) {
        // The order matters: the picker must have been started first, and answering it is what
        // makes the editor start the crop screen.
        ShadowActivity.IntentForResult picker = nextForResult(editor);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // The picker's result carries the image as a file URI, the same URI the crop intent is
        // later checked against.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        ShadowActivity.IntentForResult crop = nextForResult(editor);
        assertEquals(CropActivity1.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(expectedRequest, crop.requestCode);
        assertEquals(Uri.fromFile(image), crop.intent.getData());
        // The crop screen runs for real on the intent the editor built; Done must give RESULT_OK.
        CropActivity1 cropScreen = Robolectric.buildActivity(CropActivity1.class, crop.intent).setup().get();
        cropScreen.findViewById(R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The editor gets RESULT_OK on the crop request with no data intent, so the new layer
        // cannot depend on data returned by the crop.
        shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** "New picture" → gallery → crop (request 5): a new layer. Returns the layer's wrapper. */
    static RelativeLayout addLayerFromGallery(MainActivity editor, File image) {
        RelativeLayout layers = editor.findViewById(R.id.layersLayout);
        // The child count before and after checks that exactly one layer was added; the newest is
        // taken to be the last child.
        int before = layers.getChildCount();
        editor.findViewById(R.id.new_pic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_btn).performClick();
        pickFromGalleryAndCrop(editor, image, 5);
        assertEquals(before + 1, layers.getChildCount());
        return (RelativeLayout) layers.getChildAt(layers.getChildCount() - 1);
    }
}
