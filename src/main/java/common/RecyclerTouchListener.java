/*
 * Turns the raw touches on a RecyclerView into item taps and long presses by passing them through
 * a GestureDetector. The RecyclerView keeps scrolling normally, because the listener never claims
 * a touch.
 */
package common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private ItemClickListener clickListener;

    public RecyclerTouchListener(Context context,final RecyclerView recyclerView,final ItemClickListener clickListener){

        this.clickListener = clickListener;
        // The detector only receives events through onInterceptTouchEvent below.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true on the up event of
                // a tap, and that is what triggers onItemClick.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is found from the coordinates of the press.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a row that
                    // no longer has an adapter position, such as one being removed.
                    clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView,MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The conditions short-circuit, so events over empty space, or events when no listener is
        // set, never reach the detector.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves every event to the RecyclerView and its children, so scrolling
        // keeps working.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView,MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

}
