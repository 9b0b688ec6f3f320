/*
 * Tracks a two-finger gesture on a view from raw MotionEvents and reports it through
 * MultiTouchListener callbacks. onTouchEvent is the only entry point: a second finger going down
 * starts the gesture, and moves update the focus and the span. The gesture ends when fewer than
 * two fingers remain, or on an up or cancel. The getters return what the last event left, so they
 * have their meaning only inside the callbacks.
 */
package com.ixmezo.photoblender;

import android.view.MotionEvent;
import android.view.View;

import brarora.AngleTracker;

/**
 * Two-finger gesture detector. A gesture starts when a second pointer goes down; its first event
 * is the reference. Each move reports the focus, the span vector and the scale factor relative to
 * the reference. The reference is moved to the current event only when onScale returns true.
 */
public class MultiTouchDetector {

    /**
     * Callbacks of a gesture. Coordinates are those of the events, local to the touched view.
     */
    public static class MultiTouchListener {
        /**
         * Returning false here stops the gesture from starting, so no onScale or onScaleEnd calls
         * follow.
         */
        public boolean onScaleBegin(View view, MultiTouchDetector detector) {
            return true;
        }

        /**
         * The default false keeps the reference fixed, so getScaleFactor is measured from the
         * start of the gesture. Returning true makes each factor relative to the last accepted
         * event. With fingers 100 px apart at the start, then 150 px, then 165 px, the factors are
         * 1.5 then 1.65 by default, or 1.5 then 1.1 when this returns true.
         */
        public boolean onScale(View view, MultiTouchDetector detector) {
            return false;
        }

        public void onScaleEnd(View view, MultiTouchDetector detector) {
        }
    }

    private final MultiTouchListener listener;
    private boolean inProgress;
    private float focusX;
    private float focusY;
    private final AngleTracker referenceSpanVector = new AngleTracker();
    private final AngleTracker currentSpanVector = new AngleTracker();

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress && event.getPointerCount() >= 2) {
                    readEvent(event);
                    referenceSpanVector.set(currentSpanVector);
                    inProgress = listener.onScaleBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    readEvent(event);
                    if (listener.onScale(view, this)) {
                        referenceSpanVector.set(currentSpanVector);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The lifted pointer still counts in this event.
                if (inProgress && event.getPointerCount() - 1 < 2) {
                    endGesture(view);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    endGesture(view);
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the rest of the touch stream.
        return true;
    }

    /**
     * Uses only pointer indices 0 and 1; any further fingers are ignored.
     */
    private void readEvent(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
        currentSpanVector.set(x1 - x0, y1 - y0);
    }

    private void endGesture(View view) {
        inProgress = false;
        listener.onScaleEnd(view, this);
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * Current span length divided by the reference span length; 1 when the reference is 0.
     */
    public float getScaleFactor() {
        float referenceLength = referenceSpanVector.length();
        if (referenceLength == 0f) {
            return 1f;
        }
        return currentSpanVector.length() / referenceLength;
    }

    /**
     * Returns the live object, which the next move overwrites; copy it to keep a value.
     */
    public AngleTracker getCurrentSpanVector() {
        return currentSpanVector;
    }
}
