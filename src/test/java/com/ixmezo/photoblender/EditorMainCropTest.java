/*
 * Tests the crop screen CropActivity1 on its own: each case starts it with an image Uri as the
 * intent data, performs touches or clicks, and checks the result code and the static croppedBitmap
 * it leaves. The crop helper clears croppedBitmap before each start, because the field is static
 * and would otherwise keep a bitmap from an earlier run.
 */
package com.ixmezo.photoblender;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.ixmezo.photoblender.EditorMainSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** CropActivity1: shows the picked image, crops it, hands it back in croppedBitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorMainCropTest {

    private static CropActivity1 crop(Uri uri) {
        CropActivity1.croppedBitmap = null;
        CropActivity1 screen = Robolectric.buildActivity(CropActivity1.class, new Intent().setData(uri)).setup().get();
        idle();
        return screen;
    }

    @Test
    public void draggingACornerCropsThePicture() throws Exception {
        CropActivity1 screen = crop(Uri.fromFile(png(400, 400, 0xFF3F51B5)));
        View frame = screen.findViewById(R.id.crop_view);
        // The picture is fitted and centred: a square of side s at (left, top).
        float side = Math.min(frame.getWidth(), frame.getHeight());
        float left = (frame.getWidth() - side) / 2f;
        float top = (frame.getHeight() - side) / 2f;
        // The drag starts one pixel inside the picture's top-left corner and moves that corner
        // half the side across and a quarter down.
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, left + 1, top + 1));
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, left + side / 2f, top + side / 4f));
        frame.dispatchTouchEvent(event(MotionEvent.ACTION_UP, left + side / 2f, top + side / 4f));
        screen.findViewById(R.id.crop_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // With the 400-pixel picture filling side s, moving the corner by s/2 across and s/4 down
        // leaves 400 - 200 = 200 wide and 400 - 100 = 300 high; the delta of 2 allows for
        // rounding.
        assertEquals(200, CropActivity1.croppedBitmap.getWidth(), 2);
        assertEquals(300, CropActivity1.croppedBitmap.getHeight(), 2);
    }

    @Test
    public void cancelAndUnreadablePicturesGiveNoBitmap() throws Exception {
        CropActivity1 screen = crop(Uri.fromFile(png(50, 50, 0xFF000000)));
        screen.findViewById(R.id.crop_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(CropActivity1.croppedBitmap);

        // An unreadable Uri makes the screen return RESULT_CANCELED by itself, with no click.
        screen = crop(Uri.parse("file:///no/such/picture.png"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(CropActivity1.croppedBitmap);
    }
}
