/*
 * An ImageView that erases a bitmap with soft brush strokes and keeps undo and redo history. Touch
 * events build a path. onDraw first restores the pixels saved in bit2pixels, then strokes the path
 * onto the working copy Bitmap2 through c2. When the finger lifts, the result becomes the new
 * saved snapshot and the stroke is recorded with its width and blur. Undo and redo reset Bitmap2
 * to the pristine orgBit and move curIndx. The next non-touch onDraw then replays strokes
 * 0..curIndx. setBitmap must run before any drawing, because it creates orgBit and sizes
 * bit2pixels.
 */
package com.ixmezo.photoblender;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class DrawingView extends ImageView implements View.OnTouchListener {

    /**
     * Last touch point, after the offset shift and the rotation mapping in onTouch, in the image's
     * own coordinates.
     */
    float X = 0, Y = 0;
    private boolean isSelected = false, isTouched = false;
    /**
     * These three lists stay parallel: entry i holds stroke i's path, its stroke width and its
     * blur radius. clearNextChanges and onTouch always change all three at the same index.
     */
    private ArrayList<Path> changesIndx = new ArrayList<>();
    private ArrayList<Integer> brushIndx = new ArrayList<>();
    private ArrayList<Integer> blurMaskSizeIndx = new ArrayList<>();
    private int curIndx = -1;// index of the last applied stroke, -1 when none
    /**
     * Mutable ARGB_8888 copy of the bitmap as first set. Undo, redo and replay always start from
     * it.
     */
    private Bitmap orgBit;
    /**
     * Pixel values actually used for drawing. They are derived from the *1 fields below, the
     * screen density and scale.
     */
    public int brushSize = 18;
    public int offset = 18;
    public int blurMaskSize = 18;
    /**
     * Slider-style inputs kept so updateOnScale can recompute the pixel sizes. offset1 is stored
     * 110 lower than the value given to setBrushSizes.
     */
    public int brushSize1 = 18;
    public int offset1 = 18;
    public int blurMaskSize1 = 18;
    private float scale=1;//1 normal scale of image 1 by 1.
    Paint paint = new Paint();
    Path drawPath = new Path();
    Path tPath = new Path();
    /**
     * Snapshot of Bitmap2's pixels from before the stroke in progress. It must hold at least
     * width*height ints for the current bitmap.
     */
    private int[] bit2pixels = null;
    Canvas c2;
    Bitmap Bitmap2;
    Context ctx;
    public boolean drawCircles = false;
    public boolean storePixels = false;
    private BrushView brushView = null;

    public DrawingView(Context context) {
        super(context);
        initPaint(context);
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context) {
        this.ctx = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Color and alpha 0 with MULTIPLY multiply the destination by a fully transparent source,
        // so stroked pixels turn transparent; the blur mask filter added in onDraw softens the
        // edge.
        paint.setAlpha(0);
        paint.setColor(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
        paint.setAntiAlias(true);
        // This width uses the field's initial 18 before brushSize is reassigned below; onDraw sets
        // the stroke width again before every draw.
        paint.setStrokeWidth(dpToPx(getContext(), brushSize));
        // Default brush of 15dp doubled, with a blur of half its width. At density 2: 15dp is
        // 30px, brushSize is 60 and blurMaskSize is 30.
        brushSize = ImageUtils.dpToPx(getContext(), 15) * 2;
        blurMaskSize = Math.round((brushSize * 50.0f) / 100.0f);
        offset = ImageUtils.dpToPx(getContext(), 0);
    }

    public void setBrushSizes(int _brushScale, int _blurScale, int _offsetScale) {
        this.brushSize1 = _brushScale;
        this.blurMaskSize1 = _blurScale;
        // Shifted by 110 so that getOffset1 can add it back. The raw value still goes to
        // brushView.
        this.offset1 = _offsetScale - 110;
        if (brushView != null)
            brushView.setBrushSizes(brushSize1, blurMaskSize1, _offsetScale);
        // Example at density 2 with brushSize1 20 and blurMaskSize1 50: brushSize is 20*2*2 = 80
        // and blurMaskSize is 40, then offset is converted the same way.
        brushSize = ImageUtils.dpToPx(getContext(), brushSize1) * 2;
        blurMaskSize = Math.round(((float) brushSize * blurMaskSize1) / 100.0f);
        offset = ImageUtils.dpToPx(getContext(), offset1);
        // Dividing by the view's scale keeps the brush the same size on screen when the image is
        // zoomed. At scale 2 the sizes above become 40 and 20; the int casts truncate.
        brushSize = (int) (brushSize / scale);
        blurMaskSize = (int) (blurMaskSize / scale);
        offset = (int) (offset / scale);

        // BlurMaskFilter needs a radius above zero. Truncation at a large scale can reach 0, so
        // the floor is 1.
        if (blurMaskSize <= 0)
            blurMaskSize = 1;
    }
    /**
     * Recomputes brushSize, blurMaskSize and offset for a new zoom from the stored slider values,
     * the same way setBrushSizes does, without changing those values.
     */
    public void updateOnScale(float scale){
        this.scale=scale;
        brushSize = ImageUtils.dpToPx(getContext(), brushSize1) * 2;
        blurMaskSize = Math.round(((float) brushSize * blurMaskSize1) / 100.0f);
        offset = ImageUtils.dpToPx(getContext(), offset1);
        brushSize = (int) (brushSize / this.scale);
        blurMaskSize = (int) (blurMaskSize / this.scale);
        offset = (int) (offset / this.scale);
        if (blurMaskSize <= 0)
            blurMaskSize = 1;
    }
    public void setBrushView(BrushView brushView) {
        this.brushView = brushView;
    }

    public int getBrushSize1() {
        return brushSize1;
    }

    public int getOffset1() {
        return offset1+110;
    }

    public int getBlurMaskSize1() {
        return blurMaskSize1;
    }

    public void setBitmap(Bitmap bm) {
        if (bm == null) return;
        try {
            // Keeps a private mutable copy so that later drawing on Bitmap2 never changes the
            // bitmap used for undo and replay.
            orgBit = bm.copy(Bitmap.Config.ARGB_8888, true);
            // Sized here for the new bitmap, before setImageBitmap reads pixels into it.
            bit2pixels = new int[(int) orgBit.getWidth() * orgBit.getHeight()];
            setImageBitmap(bm);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        if (bm == null) return;
        try {
            // The view never shows bm itself; it shows a fresh Bitmap2 of the same size, drawn
            // from bm, which c2 can paint on.
            Bitmap2 = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
            c2 = new Canvas();
            c2.setBitmap(Bitmap2);
            c2.drawBitmap(bm, 0, 0, null);
            super.setImageBitmap(Bitmap2);
            // Resets the snapshot to bm's pixels, so onDraw restores from this image. This needs
            // bit2pixels already sized by setBitmap.
            bm.getPixels(bit2pixels, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (c2 != null) {
                // Live stroke. Each frame redraws the whole path over the snapshot taken before
                // the stroke, so the soft edges show one application of the stroke instead of
                // stacking on the previous frame.
                if (isTouched) {
                    Bitmap2.setPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
                    paint.setStrokeWidth(brushSize);
                    paint.setMaskFilter(new BlurMaskFilter(blurMaskSize, BlurMaskFilter.Blur.NORMAL));
                    c2.drawPath(drawPath, paint);
                    // storePixels is set only on ACTION_UP. The finished stroke becomes the new
                    // baseline, and clearing isTouched sends later frames to the replay branch.
                    if (storePixels) {
                        storePixels = false;
                        isTouched = false;
                        Bitmap2.getPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
                    }
                } else {
                    // replay all applied strokes over the original bitmap
                    orgBit.getPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
                    Bitmap2.setPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
                    if (curIndx >= 0) {
                        // Each stroke is drawn with the width and blur stored when it was made,
                        // not the current brush settings.
                        for (int i = 0; i <= curIndx; i++) {
                            tPath = new Path(changesIndx.get(i));
                            paint.setStrokeWidth(brushIndx.get(i));
                            paint.setMaskFilter(new BlurMaskFilter(blurMaskSizeIndx.get(i), BlurMaskFilter.Blur.NORMAL));
                            c2.drawPath(tPath, paint);
                            tPath.reset();
                        }
                        // Saves the replayed image, so the next stroke starts from it.
                        Bitmap2.getPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        X = motionEvent.getX();
        // The stroke lands offset pixels above the finger. A negative offset1 moves it below.
        Y = motionEvent.getY() - offset;
        Matrix matrix=new Matrix();
        // Turns the touch point by the opposite of the parent's rotation, around the unshifted
        // touch point, so strokes follow the image in its own unrotated coordinates. The parent
        // must be a RelativeLayout.
        float rotation=((RelativeLayout)view.getParent()).getRotation();
        matrix.postRotate(-rotation,X,motionEvent.getY());
        float[] points={X,Y};
        matrix.mapPoints(points);
        X=points[0];
        Y=points[1];
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke hides the clear controls, passes the event to brushView and starts
                // fresh paths at the mapped point.
                MainActivity.clear_rel.setVisibility(GONE);
                if (brushView != null) {
                    brushView.onCustomTouch(view, motionEvent);
                    brushView.setDrawingEnable(true);
                }
                drawCircles = true;
                isTouched = true;
                paint.setStrokeWidth(brushSize);
                tPath = new Path();
                drawPath = new Path();
                tPath.moveTo(X, Y);
                drawPath.moveTo(X, Y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (brushView != null) {
                    brushView.onCustomTouch(view, motionEvent);
                }
                drawPath.lineTo(X, Y);
                tPath.lineTo(X, Y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                MainActivity.clear_rel.setVisibility(VISIBLE);
                if (brushView != null)
                    brushView.setDrawingEnable(false);
                drawPath.lineTo(X, Y);
                tPath.lineTo(X, Y);
                // Sets both flags so that the next onDraw draws the final path and saves it as the
                // snapshot.
                isTouched = true;
                drawCircles = false;
                storePixels = true;
                invalidate();
                // Inserts after the last applied stroke. Example: with strokes [s0,s1,s2] and
                // curIndx 0 after two undos, the new stroke goes to index 1, curIndx becomes 1,
                // and clearNextChanges drops the old s1 and s2.
                changesIndx.add(curIndx + 1, new Path(tPath));
                brushIndx.add(curIndx + 1, brushSize);
                blurMaskSizeIndx.add(curIndx + 1, blurMaskSize);
                tPath.reset();
                curIndx++;
                clearNextChanges();
                MainActivity.continueTut1();
                break;
            default:
                // Other actions are not consumed, and the stroke in progress is not recorded.
                return false;
        }
        return true;
    }

    private void clearNextChanges() {
        int size = changesIndx.size();
        Log.i("testings", " Curindx " + curIndx + " Size " + size);
        // Always removes at the same index, because each removal shifts later entries down. The
        // size is read again after each pass, and the loop stops once only entries 0..curIndx
        // remain.
        for (int indx = curIndx + 1; size > indx; size = changesIndx.size()) {
            Log.i("testings", " indx " + indx);
            changesIndx.remove(indx);
            brushIndx.remove(indx);
            blurMaskSizeIndx.remove(indx);
        }
    }

    public boolean isTouchEnable() {
        return isSelected;
    }

    /**
     * Attaches this view as its own touch listener only while erasing is enabled; isTouchEnable
     * reports the same flag.
     */
    public void enableTouchClear(boolean enable) {
        isSelected = enable;
        if (enable) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    public void undoChange() {
        // Shows the original image even when there is nothing to undo. The replay of strokes up to
        // the new curIndx happens on the following non-touch onDraw.
        setImageBitmap(orgBit);
        Log.i("testings", " Curindx " + curIndx);
        if (curIndx < 0) {
            return;
        }
        --curIndx;
        if (Bitmap2 != null)
            Bitmap2.getPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
        Log.i("testings", " Curindx " + curIndx);
    }

    /**
     * Does nothing when no undone stroke remains beyond curIndx. Otherwise it resets to the
     * original and lets onDraw replay one more stroke.
     */
    public void redoChange() {
        Log.i("testings", (curIndx + 1 >= changesIndx.size()) + " Curindx " + curIndx + " " + changesIndx.size());
        if (curIndx + 1 >= changesIndx.size()) {
            return;
        }
        setImageBitmap(orgBit);
        Log.i("testings", " Empty " + changesIndx.get(curIndx + 1).isEmpty());
        ++curIndx;
        if (Bitmap2 != null)
            Bitmap2.getPixels(bit2pixels, 0, Bitmap2.getWidth(), 0, 0, Bitmap2.getWidth(), Bitmap2.getHeight());
    }

    public int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        // Multiplies by the system display density and truncates. For example, 15dp at density
        // 2.75 is 41.25, which becomes 41.
        float px = dp * Resources.getSystem().getDisplayMetrics().density;
        return (int) px;
    }
}
