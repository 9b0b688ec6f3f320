/*
 * Lets the user crop one image. onCreate decodes the intent's data Uri at a reduced size and gives
 * it to CropView, and Done copies the framed region into the static croppedBitmap before finishing
 * with RESULT_OK. CropView fits the image into itself with a centered matrix and keeps its
 * inverse, so touches are turned into image pixels and the frame moves in image pixels. moveFrame
 * keeps the frame inside the image with both sides at least minSide, and getCroppedBitmap clamps
 * once more when cutting. A missing Uri or a failed decode shows a toast and finishes with
 * RESULT_CANCELED.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

import brarora.CrashReporter;

/**
 * Shows the image given as the intent's data with a crop frame. Done stores the cropped image in
 * croppedBitmap and returns RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class CropActivity1 extends AppCompatActivity {

    /**
     * Read by MainActivity after a RESULT_OK; null until a crop is done.
     */
    public static Bitmap croppedBitmap;

    private static final int MAX_SIDE = 2048;

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared at every start so a crop from an earlier run is never read after this one is
        // cancelled.
        croppedBitmap = null;
        setContentView(R.layout.activity_crop);
        cropView = (CropView) findViewById(R.id.crop_view);

        // getData may be null; decode then returns null and the cancel path below runs.
        Bitmap bitmap = decode(getIntent().getData());
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setBitmap(bitmap);

        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                croppedBitmap = cropView.getCroppedBitmap();
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Decodes the image, halving its size until both sides are at most MAX_SIDE.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds, only outWidth and outHeight are filled and no pixels are
            // decoded.
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Integer division: for a 5000x3000 image, 5000/1 and 5000/2 are both above 2048, so
            // the loop stops at inSampleSize 4, which decodes to about 1250x750.
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE
                    || bounds.outHeight / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception | Error e) {
            e.printStackTrace();
            new CrashReporter().reportError(e, "Exception");
            return null;
        }
    }

    /**
     * The image fitted into the view with a crop frame over it. A drag near a corner moves that
     * corner, a drag inside the frame moves the frame. The frame is kept in image pixels.
     */
    public static class CropView extends View {

        private Bitmap bitmap;
        // The frame's smallest side: 20 px, or the picture's side when that is smaller.
        private float minSide;
        private final RectF cropRect = new RectF();
        private final Matrix imageMatrix = new Matrix();
        private final Matrix inverseMatrix = new Matrix();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint shadePaint = new Paint();
        /**
         * Grab distance for corners in view pixels: 24 dp, for example 72 px at density 3.
         */
        private final float touchSlop;
        // 0-3: the corner being dragged (left-top, right-top, right-bottom, left-bottom); 4: the
        // whole frame; -1: nothing.
        private int dragMode = -1;
        /**
         * The previous touch in image pixels; it is set on every event, including the down, so the
         * first move starts from a fresh point.
         */
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            framePaint.setColor(getResources().getColor(R.color.crop_frame));
            shadePaint.setColor(getResources().getColor(R.color.crop_shade));
            touchSlop = 24 * getResources().getDisplayMetrics().density;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // A new image starts with the frame over the whole picture.
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // For a 10x500 image minSide becomes 10, so the minimum never exceeds the image.
            minSide = Math.min(20f, Math.min(bitmap.getWidth(), bitmap.getHeight()));
            updateMatrix();
            invalidate();
        }

        public Bitmap getCroppedBitmap() {
            // Rounding can reach the far edge, so left and top are capped one pixel inside and
            // width and height are at least 1. On a 100 px wide image, a frame from 99.6 to 100
            // gives left 99 and width 1.
            int left = Math.min(Math.round(cropRect.left), bitmap.getWidth() - 1);
            int top = Math.min(Math.round(cropRect.top), bitmap.getHeight() - 1);
            return Bitmap.createBitmap(bitmap, left, top,
                    Math.max(1, Math.min(Math.round(cropRect.right), bitmap.getWidth()) - left),
                    Math.max(1, Math.min(Math.round(cropRect.bottom), bitmap.getHeight()) - top));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Before layout the size is 0 and updateMatrix returns early; this call builds the
            // matrix once the view has a size.
            updateMatrix();
        }

        private void updateMatrix() {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            // CENTER keeps the aspect ratio and centers the image: a 2000x1000 image in a
            // 1000x1000 view is scaled by 0.5 and drawn from y 250 to 750.
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // Fills inverseMatrix, which onTouchEvent uses to turn touches into image pixels.
            imageMatrix.invert(inverseMatrix);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) {
                return;
            }
            canvas.drawBitmap(bitmap, imageMatrix, null);
            RectF frame = new RectF();
            imageMatrix.mapRect(frame, cropRect);
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            imageMatrix.mapRect(image);
            // Four shade bands surround the frame: the bands above and below span the full image
            // width, and the side bands cover only the frame's height, so they do not overlap.
            canvas.drawRect(image.left, image.top, image.right, frame.top, shadePaint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, shadePaint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, shadePaint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, shadePaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            float[] point = {event.getX(), event.getY()};
            // point now holds the touch in image pixels, while the raw view coordinates go to
            // findDragMode because touchSlop is in view pixels.
            inverseMatrix.mapPoints(point);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    dragMode = findDragMode(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The delta is in image pixels, so the frame follows the finger at any scale;
                    // with dragMode -1, moveFrame does nothing.
                    moveFrame(point[0] - lastX, point[1] - lastY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragMode = -1;
                    break;
                default:
                    break;
            }
            lastX = point[0];
            lastY = point[1];
            // Always true, so the view keeps getting the gesture after the down, even when the
            // down hit nothing.
            return true;
        }

        private int findDragMode(float x, float y) {
            float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                    cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
            imageMatrix.mapPoints(corners);
            // Corners are tried in order and the first one within touchSlop on both axes wins, so
            // on a tiny frame the left-top corner takes priority.
            for (int i = 0; i < 4; i++) {
                if (Math.abs(corners[i * 2] - x) <= touchSlop && Math.abs(corners[i * 2 + 1] - y) <= touchSlop) {
                    return i;
                }
            }
            RectF frame = new RectF();
            imageMatrix.mapRect(frame, cropRect);
            // A touch inside the frame but not near a corner moves the frame; anywhere else gives
            // -1.
            return frame.contains(x, y) ? 4 : -1;
        }

        private void moveFrame(float dx, float dy) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            switch (dragMode) {
                case 0:
                    // Left may range from 0 up to minSide short of right, so dragging past the
                    // opposite side stops there.
                    cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - minSide);
                    cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - minSide);
                    break;
                case 1:
                    cropRect.right = clamp(cropRect.right + dx, cropRect.left + minSide, width);
                    cropRect.top = clamp(cropRect.top + dy, 0, cropRect.bottom - minSide);
                    break;
                case 2:
                    cropRect.right = clamp(cropRect.right + dx, cropRect.left + minSide, width);
                    cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minSide, height);
                    break;
                case 3:
                    cropRect.left = clamp(cropRect.left + dx, 0, cropRect.right - minSide);
                    cropRect.bottom = clamp(cropRect.bottom + dy, cropRect.top + minSide, height);
                    break;
                case 4:
                    // Each delta is limited to the room left on that side, so the frame slides to
                    // the edge without changing size; with left at 10 and a dx of -30, it moves
                    // only 10.
                    cropRect.offset(clamp(dx, -cropRect.left, width - cropRect.right),
                            clamp(dy, -cropRect.top, height - cropRect.bottom));
                    break;
                default:
                    break;
            }
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }
    }
}
