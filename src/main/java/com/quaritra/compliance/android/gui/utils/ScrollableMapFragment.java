/*
 * A Google Maps SupportMapFragment that reports touches on the map to a listener. It lays a
 * transparent, full-size FrameLayout over the map view so that every touch passes through the
 * wrapper before reaching the map. setListener must be called before the user touches the map,
 * because the wrapper calls the listener without a null check.
 */
package com.quaritra.compliance.android.gui.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.SupportMapFragment;

public class ScrollableMapFragment extends SupportMapFragment {
    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        // Added last to the map's root view, so it sits on top and gets each touch first; the cast
        // requires the superclass view to be a ViewGroup.
        TouchableWrapper frameLayout = new TouchableWrapper(requireActivity());
        frameLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }

    public class TouchableWrapper extends FrameLayout {
        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {

            // Only finger-down and finger-up notify the listener; moves and cancels pass through
            // silently.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;
            }
            // Every event still goes to normal dispatch, so the map keeps panning and zooming
            // while the wrapper only observes.
            return super.dispatchTouchEvent(event);
        }
    }

    public interface OnTouchListener {
        void onTouch();
    }
}
