/*
 * Paints a round brush preview over the layer views. handleTouch maps a touch's raw screen
 * position into this view and stores it, and onDraw draws the circle there, or at the center while
 * no touch is stored. setBrushParameters turns a dp size, a softness percent and a raw offset into
 * a pixel radius, a blur radius and an upward shift. Disabling drawing hides the circle and
 * forgets the last touch.
 */
package com.ixmezo.photoblender;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import utils.DensityUtils;

/**
 * Transparent overlay that shows the erase brush while drawing is enabled: a circle of the brush
 * size with a soft edge, at the finger's screen position shifted up by the brush offset, or in the
 * middle while a brush bar is dragged. It never takes touches.
 */
public class BrushView extends View {

    private boolean drawingEnabled = false;
    private boolean hasTouch = false;
    private float touchX;
    private float touchY;
    private int radius;
    private int blurRadius;
    private int offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused buffer for getLocationOnScreen, so touches do not allocate.
     */
    private final int[] location = new int[2];

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // BlurMaskFilter is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.brush_preview));
        // Starts at 15 dp size, 50 percent softness and offset 110, which means no shift.
        setBrushParameters(15, 50, 110);
    }

    public void setDrawingEnable(boolean enable) {
        drawingEnabled = enable;
        if (!enable) {
            // Forgetting the touch makes the next enable show the centered preview.
            hasTouch = false;
        }
        invalidate();
    }

    /**
     * Same arguments as BlurDrawView.setBrushParameters: size in dp, edge softness in percent of
     * the stroke width, and the raw offset where 110 means no shift.
     */
    public void setBrushParameters(int brushSize, int blurMaskSize, int offset) {
        radius = DensityUtils.dpToPx(getContext(), brushSize);
        // Blur is a percent of the diameter: a 30 px radius at 50 gives round(30*2*50/100) = 30
        // px.
        blurRadius = Math.round((float) radius * 2 * blurMaskSize / 100);
        // Offset 110 gives 0 and 130 gives 20 dp; because the offset is subtracted from y, the
        // circle sits that far above the finger.
        this.offset = DensityUtils.dpToPx(getContext(), offset - 110);
        // A blur radius of 0 or less uses no mask, which gives a hard edge.
        paint.setMaskFilter(blurRadius > 0 ? new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL) : null);
        invalidate();
    }

    /**
     * Follows a touch on a layer view; the raw screen position is mapped into this view.
     */
    public void handleTouch(View source, MotionEvent event) {
        // Read on every touch, so the mapping stays right if this view moves on screen.
        getLocationOnScreen(location);
        touchX = event.getRawX() - location[0];
        touchY = event.getRawY() - location[1] - offset;
        hasTouch = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawingEnabled) {
            return;
        }
        if (hasTouch) {
            canvas.drawCircle(touchX, touchY, radius, paint);
        } else {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f - offset, radius, paint);
        }
    }
}
