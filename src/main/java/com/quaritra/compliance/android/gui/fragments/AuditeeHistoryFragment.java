/*
 * Shows a fixed auditee history screen with no data loading or state. replaceWithFragment creates
 * the fragment and swaps it into the container through Fragments.replaceAddingToBackStack under
 * TAG, and onCreateView inflates R.layout.fragment_auditee_history without attaching it.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.gui.utils.Fragments;

public class AuditeeHistoryFragment extends Fragment {
	private static final String TAG = AuditeeHistoryFragment.class.getSimpleName();

	/**
	 * Takes no arguments, so every instance shows the same content.
	 */
	public static void replaceWithFragment(FragmentManager fragmentManager, int containerId) {
		Fragment fragment = new AuditeeHistoryFragment();

		Fragments.replaceAddingToBackStack(fragmentManager, containerId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_auditee_history, container, false);
	}
}
