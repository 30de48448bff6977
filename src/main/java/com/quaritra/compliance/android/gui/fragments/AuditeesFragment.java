/*
 * Lists auditees in a ListView, filling it on a background executor and opening a popup for a
 * tapped auditee. onCreateView inflates the layout and binds ViewHolder. onActivityCreated sets
 * the title, the options menu and the context field, and each onResume runs updateAuditees. The
 * AuditeesAdapter is built once, from all auditee types, and kept in a field across view
 * recreations, so later runs only show progress and reattach it to a fresh list.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.AuditeesAdapter;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.popups.AuditeePopup;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Calendar;
import java.util.LinkedList;

import org.jactiveresource.Inflector;

public class AuditeesFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener {
	private static final String TAG = AuditeesFragment.class.getSimpleName();

	private Context context;
	private FragmentActivity activity;
	private ViewHolder viewHolder;
	private AuditeesAdapter auditeesAdapter;
	private Calendar fromDate;
	private Calendar toDate;
	private Calendar actuallyDate;
	private DataBundle dataBundle;

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on the application's
	 * background executor. The list is disabled while loading, so taps cannot reach it before an
	 * adapter is attached.
	 */
	private void updateAuditees() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				viewHolder.list.setEnabled(false);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(Void... params) {
				LinkedList auditeeTypes = new LinkedList<>(AuditeeTypeHelper.getInstance().queryForAll());
				// Only the first run creates and updates the adapter; a later resume loads the
				// types but leaves the existing adapter unchanged.
				if (auditeesAdapter == null) {
					// context must already be set by onActivityCreated, which runs before
					// onResume; it stays null if getActivity() was null there.
					auditeesAdapter = new AuditeesAdapter(AuditeesFragment.this, dataBundle, context, auditeeTypes);
					auditeesAdapter.update();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// A view freshly made by onCreateView has a list without an adapter, so the kept
				// adapter is attached to it; a list that already has one keeps it.
				if (viewHolder.list.getAdapter() == null) {
					viewHolder.list.setAdapter(auditeesAdapter);
				}
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.list.setEnabled(true);
			}
		}.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
	}

	public static void replaceWithFragment(FragmentManager fragmentManager, int containerId) {
		Fragment fragment = new AuditeesFragment();

		Fragments.replaceAddingToBackStack(fragmentManager, containerId, fragment, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		dataBundle = new DataBundle();
		View fragmentView = inflater.inflate(R.layout.fragment_auditees, container, false);
		viewHolder = new ViewHolder(fragmentView);
		viewHolder.auditeesColumnName.setText(Inflector.pluralize(CustomNames.AUDITEE.toString()));

		// activity is set only for a HomeActivity host; otherwise it stays null, and the popup
		// receives null.
		if (getActivity() instanceof HomeActivity) {
			activity = getActivity();
		}
		return fragmentView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity != null) {
			Activities.showActionBar(activity);
			activity.setTitle(Inflector.pluralize(CustomNames.AUDITEE.toString()));
			setHasOptionsMenu(true);
			context = activity;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateAuditees();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.filter:
				showFilterDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void showFilterDialog() {
	}

	@Nullable
	@Override
	protected String getFragmentTag() {
		return null;
	}

	@Override
	public void onAdaptersUpdated() {

	}

	/**
	 * Holds the bound views. ButterKnife.bind must run before the listener is set, because list
	 * stays null until the binding fills it.
	 */
	public class ViewHolder {
		@BindView(R.id.auditeesColumnName)
		public TextView auditeesColumnName;
		@BindView(R.id.auditeesList) public
		ListView list;
		@BindView(R.id.progressBar)
		public ProgressBar progressBar;

		public ViewHolder(View layout) {
			ButterKnife.bind(this, layout);

			list.setOnItemClickListener((parent, view, position, id) -> {
				// Items are expected to be Auditee objects and the row root a LinearLayout; other
				// types throw ClassCastException in these casts.
				Auditee auditee = (Auditee) auditeesAdapter.getItem(position);
				View popup = LayoutInflater.from(getActivity()).inflate(R.layout.popup_auditee, parent, false);
				final AuditeePopup auditeePopup = new AuditeePopup(popup, auditee, (LinearLayout) view, activity);
				auditeePopup.show();
			});
		}
	}
}
