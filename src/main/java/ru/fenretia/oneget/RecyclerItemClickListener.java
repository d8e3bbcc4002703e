/*
 * Works as an OnItemTouchListener, so it sees each touch on the RecyclerView before the rows do.
 * The GestureDetector's onSingleTapUp returns true, which makes onTouchEvent true only on the up
 * event that ends a tap. Drags and flings therefore never fire the listener. onInterceptTouchEvent
 * always returns false, so the list keeps scrolling normally.
 */
package ru.fenretia.oneget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap (not a scroll) on a row of a RecyclerView into a call with that row's view and
 * adapter position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // This is null when the touch lands between or below rows, and then nothing is reported.
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can give RecyclerView.NO_POSITION for a row that is not
            // bound to adapter data.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        return false;
    }
}
