/*
 * Robolectric tests that drive the blend editor MainActivity through its views: a canvas colour, a
 * canvas photo from the gallery, the camera or an online picture, new layers, saving, loading from
 * a full_url extra or a shared image, and leaving. Each test starts the editor with an Intent
 * through the static helpers of EditorMainSupport, clicks views, answers the
 * startActivityForResult calls the editor made, and idles the looper until the expected state
 * appears. Native graphics mode gives bitmaps real pixels, so sizes and colours can be checked.
 */
package com.ixmezo.photoblender;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.demo.view.TabHost;
import com.quareto.backgroundsystem.CategoriesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.ixmezo.photoblender.EditorMainSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The blend editor's sources (canvas, layers, incoming images), save and leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMainBlendTest {

    /**
     * Runs before every test, so each editor starts with fresh storage, the image and camera
     * permissions granted and the tutorial step set to 5.
     */
    @Before
    public void grantPermissions() throws Exception {
        SharePremiumSupport.freshStorage();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        setTutorialStep(5);
    }

    /**
     * Null while the canvas ImageView has no drawable; any drawable is assumed to be a
     * BitmapDrawable, and another type would fail the cast.
     */
    private static Bitmap canvasPhoto(MainActivity editor) {
        ImageView photo = editor.findViewById(R.id.imageview);
        return photo.getDrawable() == null ? null : ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private static RecyclerView sourceStrip(MainActivity editor) {
        // The source strip is reached by clicking back_btn, so every test goes this way before
        // choosing an item.
        editor.findViewById(R.id.back_btn).performClick();
        return editor.findViewById(R.id.recyclerview_bottom);
    }

    @Test
    public void colourPickerSetsTheCanvasColourAndBundledBackgroundsAreNotLoaded() {
        MainActivity editor = startEditor(new Intent());
        RecyclerView strip = sourceStrip(editor);
        // Item 0 opens the colour picker; its positive button applies the colour it shows.
        item(strip, 0).findViewById(R.id.imageView1).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted work, so the background change is applied before it is read.
        idle();
        RelativeLayout canvas = editor.findViewById(R.id.image_layout);
        // Accepting the picker unchanged leaves a ColorDrawable of 0xFFFFFFFF on the canvas and no
        // photo on top of it.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) canvas.getBackground()).getColor());
        assertNull(canvasPhoto(editor));

        // Position 3 and on are the bundled backgrounds, hidden behind the native decoder.
        item(strip, 3).findViewById(R.id.imageView1).performClick();
        assertEquals(editor.getString(R.string.loading_internet), ShadowToast.getTextOfLatestToast());
        assertNull(canvasPhoto(editor));
    }

    @Test
    public void galleryPictureIsCroppedIntoTheCanvasPhoto() throws Exception {
        MainActivity editor = startEditor(new Intent());
        // Item 2 is the gallery source; pickFromGalleryAndCrop answers the picker and then the
        // crop screen, the latter under request code 6.
        item(sourceStrip(editor), 2).findViewById(R.id.imageView1).performClick();
        pickFromGalleryAndCrop(editor, png(300, 150, 0xFF2196F3), 6);
        Bitmap photo = canvasPhoto(editor);
        assertNotNull(photo);
        // The photo keeps the 2:1 shape of the 300 x 150 source, within 0.05.
        assertEquals(2f, (float) photo.getWidth() / photo.getHeight(), 0.05f);
        // A canvas photo adds no layer, so layersLayout stays empty.
        assertEquals(0, ((RelativeLayout) editor.findViewById(R.id.layersLayout)).getChildCount());
    }

    @Test
    public void cameraPictureGoesToCropAsTheCanvasPhoto() {
        MainActivity editor = startEditor(new Intent());
        item(sourceStrip(editor), 1).findViewById(R.id.imageView1).performClick();
        // Item 1 starts the camera; the test answers for the camera app with RESULT_OK and no
        // data.
        ShadowActivity.IntentForResult camera = nextForResult(editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = nextForResult(editor);
        assertEquals(CropActivity1.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(6, crop.requestCode);
        // The crop screen opens on the very Uri given to the camera as EXTRA_OUTPUT, under request
        // code 6, the same code the gallery path uses.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }

    @Test
    public void newPictureFromTheGalleryBecomesALayer() throws Exception {
        MainActivity editor = startEditor(new Intent());
        // addLayerFromGallery goes through the new-picture flow and returns the layer it added.
        RelativeLayout layer = addLayerFromGallery(editor, png(120, 90, 0xFFE91E63));
        // A new layer is marked Unlocked in its content description, holds BlurDrawView children,
        // and the second child's image alpha is 125 of 255.
        assertEquals("Unlocked", layer.getContentDescription());
        assertTrue(layer.getChildAt(0) instanceof BlurDrawView);
        assertEquals(125, ((BlurDrawView) layer.getChildAt(1)).getImageAlpha());
    }

    @Test
    public void onlineBackgroundBecomesALayerAndPicturesTabTheCanvasPhoto() throws Exception {
        MainActivity editor = startEditor(new Intent());
        // The picture is passed as a file Uri string in the ImagePath extra, which both result
        // paths read.
        String url = Uri.fromFile(png(200, 100, 0xFF4CAF50)).toString();
        editor.findViewById(R.id.new_pic_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.online_btn).performClick();
        ShadowActivity.IntentForResult online = nextForResult(editor);
        assertEquals(CategoriesActivity.class.getName(), online.intent.getComponent().getClassName());
        // The online screen is started under request code 8, and its result becomes a layer.
        assertEquals(8, online.requestCode);
        shadowOf(editor).receiveResult(online.intent, Activity.RESULT_OK, new Intent().putExtra("ImagePath", url));
        RelativeLayout layers = editor.findViewById(R.id.layersLayout);
        // The picture loads asynchronously, so the test idles until the layer appears rather than
        // asserting at once.
        idleUntil(() -> layers.getChildCount() == 1);

        TabHost tabs = editor.findViewById(R.id.finalhost);
        // The second tab starts the pictures screen under request code 7; the same ImagePath
        // result then fills the canvas photo instead of adding a layer.
        tabs.getChildAt(1).performClick();
        ShadowActivity.IntentForResult pictures = nextForResult(editor);
        assertEquals(7, pictures.requestCode);
        shadowOf(editor).receiveResult(pictures.intent, Activity.RESULT_OK, new Intent().putExtra("ImagePath", url));
        idleUntil(() -> canvasPhoto(editor) != null);
        // Still one layer, so the result under code 7 only set the canvas photo.
        assertEquals(1, layers.getChildCount());
    }

    @Test
    public void saveSnapshotsTheCanvasAndOpensThePhotoEditorWithThePostKey() {
        // exportBitmap is static and survives between tests, so it is cleared first to prove that
        // this save set it.
        MainActivity.exportBitmap = null;
        MainActivity editor = startEditor(new Intent().putExtra("postKey", "post-7"));
        editor.findViewById(R.id.savebtn).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoEditor.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, next.getAction());
        // The postKey extra of the editor's start intent is passed on unchanged.
        assertEquals("post-7", next.getStringExtra("postKey"));
        assertNotNull(MainActivity.exportBitmap);
    }

    @Test
    public void fullUrlLoadsTheCanvasPhoto() throws Exception {
        File image = png(160, 80, 0xFFFF9800);
        MainActivity editor = startEditor(new Intent().putExtra("full_url", Uri.fromFile(image).toString()));
        idleUntil(() -> canvasPhoto(editor) != null);
        // A successful load keeps the screen open, unlike the failing case below.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void fullUrlThatFailsClosesTheScreenAfterTheErrorDialog() throws Exception {
        MainActivity editor = startEditor(new Intent().putExtra("full_url", "file:///no/such/picture.png"));
        // The error dialog appears only after the failed load, so the test waits for a dialog that
        // has the negative button.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtNegative) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNegative).performClick();
        // The dialog's negative button finishes the editor.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void sharedImageBecomesTheCanvasPhoto() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png(100, 100, 0xFF9C27B0)));
        MainActivity editor = startEditor(send);
        Bitmap photo = canvasPhoto(editor);
        // The centre pixel shows that the decoded image itself reached the canvas. No idling is
        // done first, so the image is already there when startEditor returns.
        assertEquals(0xFF9C27B0, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
    }

    @Test
    public void sharedImageThatIsGoneClosesTheScreenAfterTheErrorDialog() throws Exception {
        File gone = png(100, 100, 0xFF9C27B0);
        // The file is deleted before the editor starts, so the shared Uri points at nothing.
        gone.delete();
        MainActivity editor = startEditor(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(gone)));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtNegative) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtNegative).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity editor = startEditor(new Intent());
        editor.findViewById(R.id.close_btn).performClick();
        // The close button only opens a confirmation; the editor finishes once its positive button
        // is clicked.
        assertFalse(editor.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPositive).performClick();
        assertTrue(editor.isFinishing());
    }
}
