/*
 * Shows audits grouped by template in an expandable list, filtered by group, auditee, status and a
 * date range, and opens an audit for performing when a child row is tapped. onCreateView seeds
 * dataBundle with default group and auditee entries and a wide date range, then runs updateAudits.
 * updateAudits queries AuditService in the background and pushes the resulting map into a reused
 * AuditsAdapter. Filter results and audit created or deleted events trigger reloads, and a newly
 * created audit is opened once its reload finishes.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.AuditCreatedEvent;
import com.quaritra.compliance.android.events.AuditDeletedEvent;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.NewAuditActivity;
import com.quaritra.compliance.android.gui.adapters.AuditsAdapter;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.DateTimeUtils;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.eventbus.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class AuditsFragment extends RegisteredFragment {

	public static final String TAG = AuditsFragment.class.getSimpleName();

	private Activity activity;
	private ViewHolder viewHolder;
	private Map<QTemplate, List<Audit>> audits;
	private AuditsAdapter auditsAdapter;
	/**
	 * Stays null, and is passed to AuditService as null, until a filter result sets it.
	 */
	private SpecificAuditStatus status = null;
	/**
	 * Set by onAuditCreated and cleared by the post in onPostExecute once the audit has been
	 * opened.
	 */
	private Audit auditScheduledToPerform;
	private DataBundle dataBundle;
	private Calendar fromDate;
	private Calendar toDate;
	/**
	 * Extras of the last filter result, passed back to FilterActivity on the next filter tap;
	 * created empty on first use.
	 */
	private Bundle filterDataBundle;

	public static void replaceWithFragment(FragmentManager fragmentManager, int containerId) {
		Fragment fragment = new AuditsFragment();
		Fragments.replaceAddingToBackStack(fragmentManager, containerId, fragment, TAG);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast throws ClassCastException if the host context is not an Activity.
		this.activity = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_audits, container, false);
		viewHolder = new ViewHolder(view);
		viewHolder.initViews();
		dataBundle = new DataBundle();
		// Order matters: viewHolder and dataBundle must exist and hold the defaults before
		// updateAudits runs. Its onPreExecute touches the views, and its doInBackground reads
		// group and auditee from dataBundle, so a missing group would fail at group.groupId.
		setDefaultValuesToBundle();
		updateAudits();
		return viewHolder.root;
	}

	/**
	 * Seeds the filter with a Group of id -2 and an Auditee with a fixed id, each named by
	 * formatting R.string.all with the plural custom name, and a date range from far past to far
	 * future.
	 */
	private void setDefaultValuesToBundle() {
		final CustomNameFormatter formatter =
				new CustomNameFormatter(requireContext().getResources());
		final Group group = new Group();
		group.groupId = -2L;
		group.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);
		GroupHelper.putObjectToBundle(dataBundle, group);
		final Auditee auditee = new Auditee();
		auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
		auditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
		AuditeeHelper.putObjectToBundle(dataBundle, auditee);
		this.fromDate = DateTimeUtils.getFarPastCalendarInstance();
		this.toDate = DateTimeUtils.getFarFutureCalendarInstance();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (activity != null) {
			Activities.showActionBar(activity);
			activity.setTitle(Inflector.pluralize(CustomNames.AUDIT.toString()));
			setHasOptionsMenu(true);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The New action is visible only when the logged-in user passes isAllowTo for
		// AllowCreateEvent; this check runs each time the menu is prepared.
		menu.findItem(R.id.newAction).setVisible(
				CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateEvent"));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.audits_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.newAction: {
				NewAuditActivity.startActivity(requireActivity());
				return true;
			}
			case R.id.filter: {
				if (filterDataBundle == null) {
					filterDataBundle = new Bundle();
				}
				FilterActivity.startActivity(this, requireActivity(),
						0, filterDataBundle);
				return true;
			}
			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Subscribe
	public void onAuditCreated(AuditCreatedEvent event) {
		// The audit is stored just before the reload starts. onPostExecute opens it when the
		// reload finishes. The event comes from a background thread; both run on the UI thread.
		final Audit audit = event.getAudit();
		activity.runOnUiThread(() -> {
			auditScheduledToPerform = audit;
			updateAudits();
		});
	}

	@Subscribe
	public void onAuditDeleted(AuditDeletedEvent event) {
		// The reload is moved to the UI thread because updateAudits starts an AsyncTask whose
		// onPreExecute touches views.
		activity.runOnUiThread(this::updateAudits);
	}

	@Override
	protected String getFragmentTag() {
		return TAG;
	}

	/**
	 * onPreExecute disables the list and shows progress, and doInBackground reads the current
	 * filter and runs the query on THREAD_POOL_EXECUTOR. Overlapping calls each run to the end,
	 * and whichever finishes last sets the data that is shown.
	 */
	public void updateAudits() {
		new AsyncTask<Void, Void, Map<QTemplate, List<Audit>>>() {
			@Override
			protected void onPreExecute() {
				Timber.d("updateAudits: started to update audits");
				viewHolder.audits.setEnabled(false);
				viewHolder.progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected Map<QTemplate, List<Audit>> doInBackground(Void... params) {
				BushTree bushTree = GroupHelper.getBushTreeFromBundle(dataBundle);
				Group group = GroupHelper.getObjectFromBundle(dataBundle);
				Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
				// Null from or to calendars become null dates; otherwise Calendar.getTime turns
				// them into Date values.
				return AuditService.getAuditsByQtemplates(bushTree,
						group.groupId,
						auditee.auditeeId,
						status, fromDate ==
								null ? null : fromDate.getTime(), toDate == null ? null : toDate.getTime());
			}

			@Override
			protected void onPostExecute(Map<QTemplate, List<Audit>> auditsMap) {
				audits = auditsMap;
				// The adapter already on the list is reused, so only the first load creates one.
				auditsAdapter = (AuditsAdapter) viewHolder.audits.getExpandableListAdapter();
				if (auditsAdapter == null) {
					auditsAdapter = new AuditsAdapter(activity);
					viewHolder.audits.setAdapter(auditsAdapter);
				}
				auditsAdapter.updateAudits(audits);
				// Every group is expanded after each update; with three templates, groups 0, 1 and
				// 2 are opened.
				for (int i = 0; i < auditsAdapter.getGroupCount(); i++) {
					viewHolder.audits.expandGroup(i);
				}
				viewHolder.audits.setEnabled(true);
				viewHolder.progressBar.setVisibility(View.GONE);

				// The Handler post lets onPostExecute finish, with the list filled and re-enabled,
				// before the fragment is replaced. Clearing the field afterwards keeps later
				// reloads from opening the same audit again.
				if (auditScheduledToPerform != null) {
					new Handler().post(() -> {
						performAudit(auditScheduledToPerform);
						auditScheduledToPerform = null;
					});
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void performAudit(Audit audit) {
		PerformAuditFragment.replaceWithFragment(getParentFragmentManager(), audit, R.id.container);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful filter result, groups are reloaded from the database and stored with a
		// fresh BushTree. The chosen group, auditee and status then replace the current filter.
		if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
			filterDataBundle = data.getExtras();
			final List<Group> groups = GroupHelper.getInstance().queryForAll();
			final BushTree bushTree = new BushTree(groups);
			GroupHelper.putListToBundle(dataBundle, groups);
			GroupHelper.putBushTreeToBundle(dataBundle, bushTree);

			final Group group = data.getParcelableExtra("group");
			GroupHelper.putObjectToBundle(dataBundle, group);
			final Auditee auditee = data.getParcelableExtra("auditee");
			AuditeeHelper.putObjectToBundle(dataBundle, auditee);
			this.status = data.getParcelableExtra("auditStatus");

			// A missing FromDate or ToDate extra falls back to far past or far future, as in the
			// defaults. The existing calendars are updated in place rather than replaced.
			long timeInMillis = data.getLongExtra("FromDate",
					DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis());
			Date fromDate = new Date(timeInMillis);
			this.fromDate.setTime(fromDate);
			timeInMillis = data.getLongExtra("ToDate",
					DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis());
			Date toDate = new Date(timeInMillis);
			this.toDate.setTime(toDate);
			updateAudits();
		}
	}

	/**
	 * Wraps the root view, the expandable list and the progress bar; initViews must run once after
	 * construction so that child taps open audits.
	 */
	private class ViewHolder {
		private final View root;
		private final ExpandableListView audits;
		private final ProgressBar progressBar;

		private ViewHolder(View root) {
			this.root = root;
			this.audits = root.findViewById(R.id.expandableList);
			this.progressBar = root.findViewById(R.id.progressBar);
		}

		public void initViews() {
			audits.setOnChildClickListener(((parent, v, groupPosition,
											childPosition, id) -> {
				// The child is read from auditsAdapter, which the first onPostExecute sets;
				// returning true marks the click as handled.
				performAudit((Audit) auditsAdapter.getChild(groupPosition,
						childPosition));
				return true;
			}));
		}
	}
}
