package com.ixmezo.photoblender;

import android.view.MotionEvent;
import android.view.View;

import brarora.AngleTracker;

/**
 * A one-finger drag translates the view. Two-finger gestures from MultiTouchDetector scale, rotate
 * and move the view around the gesture focus. Every event is consumed.
 */
public class TouchTransformListener implements View.OnTouchListener
{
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
    private int activePointerId;

    private MultiTouchDetector detector;

    public boolean rotationEnabled = true;
    public boolean translationEnabled = true;
    public boolean scalingEnabled = true;
    public float minScale = 0.1f;
    public float maxScale = 10.0f;

    public TouchTransformListener()
    {
        activePointerId = MotionEvent.INVALID_POINTER_ID;
        detector = new MultiTouchDetector(new TransformGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The detector sees every event first, so isInProgress is current before a drag is
        // applied. Scale and rotate still work when translation is disabled.
        detector.onTouchEvent(v, event);
        v.bringToFront();

        if (!translationEnabled)
            return true;

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
        {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            activePointerId = event.getPointerId(0);
        }
        break;

        case MotionEvent.ACTION_MOVE:
        {
            // Coordinates are local to the view, which moves with the finger, so lastTouchX stays
            // at the down point. findPointerIndex returns -1 after UP or CANCEL has reset the
            // tracked id.
            final int pointerIndex = event.findPointerIndex(activePointerId);
            if (pointerIndex != -1)
            {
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
        }
        break;

        case MotionEvent.ACTION_POINTER_UP:
        {
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            if (pointerId == activePointerId)
            {
                // When the tracked finger lifts, tracking moves to another finger and the last
                // touch is reset to its position so the view does not jump.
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

        return true;
    }

    /**
     * Brings an angle back towards the range [-180, 180] degrees by shifting it by 360 degrees.
     * @param angle The angle to normalize.
     * @return The normalized angle value.
     */
    private static float normalizeAngle(float angle)
    {
        // Shifts by 360 only once. For example, 190 becomes -170, but 600 becomes 240.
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
        // mapVectors applies the view's scale and rotation but not its translation, turning a
        // local delta into a parent delta. At scale 2, a local delta of 10 moves the view 20.
        float[] unscaledDelta = new float[] { deltaX, deltaY };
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
        // The pivot moves first so that scale and rotation happen around the gesture focus.
        // pivotView corrects the translation, so the view does not jump.
        pivotView(view, transforms.pivotX, transforms.pivotY);
        translateView(view, transforms.deltaX, transforms.deltaY);

        // Bound the scale between minScale and maxScale
        float newScale = Math.max(transforms.minScale, Math.min(transforms.maxScale, view.getScaleX() * transforms.scaleFactor));
        // Scale is kept uniform. For example, 9 × 1.5 = 13.5 is clamped to maxScale 10.
        view.setScaleX(newScale);
        view.setScaleY(newScale);

        // Bound the rotation within [-180, 180]
        float newAngle = normalizeAngle(view.getRotation() + transforms.deltaAngle);
        view.setRotation(newAngle);
    }

    private class TransformGestureListener extends MultiTouchDetector.MultiTouchListener
    {
        private float focusX;
        private float focusY;
        private AngleTracker angleTracker;

        public TransformGestureListener()
        {
            angleTracker = new AngleTracker();
        }

        @Override
        public boolean onScaleBegin(View view, MultiTouchDetector detector)
        {
            // The focus is captured once at gesture start. Later focus deltas and the pivot are
            // measured from this point.
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            angleTracker.set(detector.getCurrentSpanVector());

            return true;
        }

        @Override
        public boolean onScale(View view, MultiTouchDetector detector)
        {
            TransformInfo info = new TransformInfo();
            info.deltaAngle = (rotationEnabled ? AngleTracker.getAngle(angleTracker, detector.getCurrentSpanVector()) : 0f);
            info.deltaX = (translationEnabled ? detector.getFocusX() - focusX : 0f);
            info.deltaY = (translationEnabled ? detector.getFocusY() - focusY : 0f);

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
