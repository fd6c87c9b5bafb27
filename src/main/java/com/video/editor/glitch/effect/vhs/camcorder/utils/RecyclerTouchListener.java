/*
 * Turns single taps on RecyclerView rows into item clicks without touching normal scrolling. Each
 * touch event goes through a GestureDetector that reports true only when a tap completes, and then
 * the row under the finger and its adapter position go to the listener. onInterceptTouchEvent
 * always returns false, so the RecyclerView and its children still get every event.
 */
package com.video.editor.glitch.effect.vhs.camcorder.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener itemClickListener;
    private GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        // Only a single tap counts as an item click
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Returning true makes onTouchEvent report true on the finger-up of a tap, so
                // drags and flings never reach the listener.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(e)) {
            // The position comes from the adapter, so it can be RecyclerView.NO_POSITION when the
            // row is no longer bound, for example mid-removal.
            itemClickListener.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        // false keeps the gesture with the RecyclerView, so onTouchEvent below is never called for
        // these events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }


    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
