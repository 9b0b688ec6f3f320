/*
 * Lets the user drag, pinch-scale and twist a sticker, and selects that sticker for editing when
 * it is touched. Each sticker view is a RelativeLayout whose child 0 is an ImageView and whose
 * child 1 is a BlurDrawView. Every event goes to MultiTouchDetector first; its two-finger
 * callbacks in TransformGestureListener pivot, move, scale and rotate the view. onTouch itself
 * drags with one finger only while that detector reports no gesture in progress. On ACTION_DOWN
 * the sticker's brush layer becomes MainActivity's active layer, and MainActivity's static
 * controls are synced to it.
 */
package com.ixmezo.photoblender;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import brarora.AngleTracker;
import brarora.CrashReporter;
import brarora.DrawableIds;

class StickerTouchListener implements View.OnTouchListener
{
    /**
     * Holds the changes of one gesture step; onScale fills it in and applyTransform applies it.
     */
    private class TransformInfo
    {
        public float deltaX;
        public float deltaY;
        public float deltaAngle;
        public float pivotX;
        public float pivotY;
        public float minScale;
        public float maxScale;
        public float scaleFactor;
    }

    private float lastTouchX;
    private float lastTouchY;
    /**
     * Id of the pointer driving a one-finger drag, or INVALID_POINTER_ID when there is none. Ids
     * stay stable across events, while pointer indexes can shift.
     */
    private int activePointerId;

    private MultiTouchDetector detector;

    /**
     * Public switches that are read on each event. Turning translationEnabled off also skips all
     * the selection work in ACTION_DOWN.
     */
    public boolean rotationEnabled = true;
    public boolean translationEnabled = true;
    public boolean scalingEnabled = true;
    /**
     * Scale bounds copied into each TransformInfo; applyTransform clamps the scale to them.
     */
    public float minScale = 0.1f;
    public float maxScale = 10.0f;

    public StickerTouchListener()
    {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        detector = new MultiTouchDetector(new TransformGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector sees the event before the switch, so isInProgress below already reflects
        // this event.
        detector.onTouchEvent(v, event);

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                if (!translationEnabled)
                    return true;

                // Draws this sticker above its siblings.
                v.bringToFront();

                final RelativeLayout stickerLayout = (RelativeLayout)v;
                final BlurDrawView brushLayer = (BlurDrawView)stickerLayout.getChildAt(1);
                // Only one brush layer stays enabled: the previous layer's brush is switched off
                // before this sticker's layer takes its place.
                if (MainActivity.activeBrushLayer != null)
                    MainActivity.activeBrushLayer.setBrushEnabled(false);
                MainActivity.activeBrushLayer = brushLayer;

                final ImageView imageView = (ImageView)stickerLayout.getChildAt(0);
                // The alpha bar runs inverted: progress is the bar's max minus the layer's alpha,
                // so max 255 with alpha 200 gives 55.
                MainActivity.alphaSeekBar.setProgress(MainActivity.alphaSeekBar.getMax() - MainActivity.activeBrushLayer.getImageAlpha());
                try {
                    // If the drawable is not a BitmapDrawable, the cast fails, the error is
                    // reported and originalBitmap keeps its old value. Selection still continues.
                    MainActivity.originalBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    new CrashReporter().reportError(e, "Exception");
                }

                // The blur level is kept as the brush layer's content description, so that text
                // must be a decimal integer or parseInt throws.
                MainActivity.blurSeekBar.setProgress(Integer.parseInt((String)brushLayer.getContentDescription()));
                // The red, green and blue bars are reused to show the brush size, the blur mask
                // size and the offset.
                MainActivity.brushView.setBrushParameters(brushLayer.getBrushSize(), brushLayer.getBlurMaskSize(), brushLayer.getOffset());
                MainActivity.redSeekBar.setProgress(brushLayer.getBrushSize());
                MainActivity.greenSeekBar.setProgress(brushLayer.getBlurMaskSize());
                MainActivity.blueSeekBar.setProgress(brushLayer.getOffset());
                // Selecting a sticker shows the delete button and hides the controls panel, which
                // ACTION_UP shows again.
                MainActivity.deleteLayerButton.setVisibility(View.VISIBLE);
                MainActivity.controlsLayout.setVisibility(View.GONE);
                MainActivity.panelDown = true;
                MainActivity.toolToggleButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.toggle_off, 0, 0);
                MainActivity.tutorialOverlay.setVisibility(View.GONE);
                MainActivity.layerVisible = true;
                MainActivity.visibilityButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.mode_on, 0, 0);
                MainActivity.overlayLayout.setVisibility(View.GONE);
                MainActivity.brushButton.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.tool_icon, 0, 0);

                // Advance the tutorial from step 2 to step 3
                if(MainActivity.tutorialSharedPreferences.getInt(  "tut",0)==2){
                    MainActivity.tutText10.setVisibility(View.VISIBLE);
                    MainActivity.tutorialOverlay.setVisibility(View.GONE);
                    MainActivity.tutText3.setVisibility(View.GONE);
                    SharedPreferences.Editor editor =MainActivity.tutorialSharedPreferences.edit();
                    editor.putInt("tut",3);
                    editor.commit();
                }

                // Records where the drag starts, in the view's own coordinates.
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                activePointerId = event.getPointerId(0);
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                // findPointerIndex gives -1 when the tracked pointer is not part of this event.
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex != -1)
                {
                    // These coordinates are local to the view, which moves along under the finger.
                    // The offset from the down point is therefore the move still to apply, which
                    // is why lastTouchX and lastTouchY stay fixed during a drag.
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);

                    // Only move if the gesture detector isn't in progress
                    if (!detector.isInProgress())
                        translateView(v, x - lastTouchX, y - lastTouchY);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                // Shows again the controls panel that was hidden when the sticker was selected.
                MainActivity.controlsLayout.setVisibility(View.VISIBLE);
            }
            break;

            case MotionEvent.ACTION_POINTER_UP:
            {
                // Takes the index of the lifted pointer from the index bits of the action.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId)
                {
                    // When the tracked finger lifts, tracking moves to another one: index 0 hands
                    // over to 1, and any other index to 0. That finger's position becomes the new
                    // start point so the sticker does not jump.
                    final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);

                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
            }
            break;
        }

        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Brings an angle back towards the range [-180, 180] degrees by shifting it by 360 degrees.
     * @param angle The angle to normalize.
     * @return The normalized angle value.
     */
    private static float normalizeAngle(float angle)
    {
        // Shifts by one turn only: 190 becomes -170 and -200 becomes 160, while 600 becomes 240.
        if (angle > 180.0f)
            return angle - 360.0f;
        else if (angle < -180.0f)
            return angle + 360.0f;
        else
            return angle;
    }

    /**
     * Translates the view by an unscaled amount.
     * @param view The view to translate
     * @param deltaX Change in x
     * @param deltaY Change in y
     */
    private static void translateView(View view, float deltaX, float deltaY)
    {
        float[] unscaledDelta = new float[] { deltaX, deltaY };
        // mapVectors applies the view's scale and rotation but not its translation, turning a
        // local offset into a parent offset; at scale 2, a 5 px local move becomes 10 px.
        view.getMatrix().mapVectors(unscaledDelta);
        view.setTranslationX(view.getTranslationX() + unscaledDelta[0]);
        view.setTranslationY(view.getTranslationY() + unscaledDelta[1]);
    }

    /**
     * Sets pivot on the view and updates translation such that view appears unmodified.
     * @param view The view to modify
     * @param pivotX The new x axis pivot
     * @param pivotY The new y axis pivot
     */
    private static void pivotView(View view, float pivotX, float pivotY)
    {
        if (view.getPivotX() == pivotX && view.getPivotY() == pivotY)
            return;

        // Map the origin through the current matrix
        float[] unscaledCurrent = new float[] { 0f, 0f };
        view.getMatrix().mapPoints(unscaledCurrent);

        // Move the pivot
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        // Map the origin through the matrix with the new pivot
        float[] unscaledNew = new float[] { 0f, 0f };
        view.getMatrix().mapPoints(unscaledNew);

        // Worked example at scale 2: moving pivotX from 0 to 100 shifts the mapped origin by -100,
        // so dx is -100 and translation grows by 100, leaving the view where it was.
        float dx = unscaledNew[0] - unscaledCurrent[0];
        float dy = unscaledNew[1] - unscaledCurrent[1];

        // Translate the view for a no-change
        view.setTranslationX(view.getTranslationX() - dx);
        view.setTranslationY(view.getTranslationY() - dy);
    }

    /**
     * Modifies the given view by modifying its pivot, translation, scale, and rotation.
     * @param view The view to modify
     * @param transforms The transformations to apply
     */
    private static void applyTransform(View view, TransformInfo transforms)
    {
        // The pivot is set first so that the scale and rotation below turn about the gesture
        // focus.
        pivotView(view, transforms.pivotX, transforms.pivotY);
        translateView(view, transforms.deltaX, transforms.deltaY);

        // Bound the scale between minScale and maxScale
        float newScale = Math.max(transforms.minScale, Math.min(transforms.maxScale, view.getScaleX() * transforms.scaleFactor));
        view.setScaleX(newScale);
        view.setScaleY(newScale);

        RelativeLayout stickerLayout = (RelativeLayout)view;
        BlurDrawView brushLayer = (BlurDrawView)stickerLayout.getChildAt(1);
        // The brush layer gets the same scale that was just set on the sticker.
        brushLayer.setScale(newScale);

        // Bound the rotation within [-180, 180]
        float newAngle = normalizeAngle(view.getRotation() + transforms.deltaAngle);
        view.setRotation(newAngle);
    }

    /**
     * Turns two-finger gestures into TransformInfo steps. The focus and the span vector are
     * captured once in onScaleBegin, and each onScale measures against them.
     */
    private class TransformGestureListener extends MultiTouchDetector.MultiTouchListener
    {
        private float focusX;
        private float focusY;
         /**
          * Holds the span vector from the start of the gesture, which is passed with the current
          * span to AngleTracker.getAngle; that result is added to the view's rotation in degrees.
          */
         private AngleTracker angleTracker;

        public TransformGestureListener()
        {
            angleTracker = new AngleTracker();
        }

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector)
        {
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            angleTracker.set(detector.getCurrentSpanVector());

            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector)
        {
            TransformInfo info = new TransformInfo();
            // A disabled feature adds a neutral value: no rotation, no move, or a scale factor of
            // 1.
            info.deltaAngle = (rotationEnabled ? AngleTracker.getAngle(angleTracker, detector.getCurrentSpanVector()) : 0f);
            info.deltaX = (translationEnabled ? detector.getFocusX() - focusX : 0f);
            info.deltaY = (translationEnabled ? detector.getFocusY() - focusY : 0f);

            // The pivot stays at the starting focus for the whole gesture.
            info.pivotX = focusX;
            info.pivotY = focusY;
            info.minScale = minScale;
            info.maxScale = maxScale;
            info.scaleFactor = (scalingEnabled ? detector.getScaleFactor() : 1f);

            applyTransform(view, info);

            return false;
        }
    }
}
