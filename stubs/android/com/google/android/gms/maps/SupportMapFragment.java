/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services are served by no
 * package registry this build can reach). Only what the app relies on: an androidx Fragment whose
 * onCreateView returns a ViewGroup. No map is rendered.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(requireContext());
    }
}
