/*
 * Reports taps and long presses on RecyclerView rows to a RecyclerViewClickListener.
 * onInterceptTouchEvent feeds the touch events that land on a row to a GestureDetector. A
 * completed single tap produces onClick, and a long press produces onLongClick through the
 * detector's own callback. The listener never claims an event, so the RecyclerView and its rows
 * still get every touch.
 */
package com.quaritra.compliance.android.gui.utils.recycler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns taps and long presses on RecyclerView rows into RecyclerViewClickListener calls with the
 * row view and its adapter position.
 */
public class RecyclerViewTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Built once in the constructor and fed only from onInterceptTouchEvent.
     */
    private final GestureDetector gestureDetector;
    private final RecyclerViewClickListener clickListener;

    public RecyclerViewTouchListener(Context context, final RecyclerView recyclerView, final RecyclerViewClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the ACTION_UP
                // of a tap, which is what fires onClick. After a long press the UP gives no tap,
                // so the row gets no click as well.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long press arrives from the detector's timer rather than with a touch event,
                // so the row is looked up again at the press position.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        // Because of the order of the && tests, the detector sees only events that fall on a row
        // while a listener is set. A DOWN in empty space is never fed to it.
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Only a completed single tap on a row is reported; the event itself goes on to the row.
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false never intercepts, so scrolling and the row's own handlers keep working.
        return false;
    }

    /**
     * Left empty because a RecyclerView routes a gesture here only after onInterceptTouchEvent
     * returns true, and it never does.
     */
    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
