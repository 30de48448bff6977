/*
 * Shows a list of findings, loaded through FindingsAdapter, that the user can filter, open or, in
 * pick mode, choose for an audit question. onCreateView reads the arguments set by
 * prepareFragmentForSelectReference and then fixes the mode. It seeds dataBundle with catch-all
 * group, auditee and auditee-type entries and an open date range, and loads the list.
 * updateFindings runs again on every resume and after a filter result, and it uses viewHolder and
 * dataBundle, so onCreateView must have run first. A tap on a row either opens the finding in
 * FindingActivity or, in pick mode, reports its id to HomeActivity and pops the back stack.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.ObjectInsertedEvent;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.FindingsAdapter;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.DateTimeUtils;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jactiveresource.Inflector;

public class FindingsFragment extends RegisteredFragment {
    /**
     * These argument keys are written by prepareFragmentForSelectReference and read by
     * readArguments, so both sides must use the same strings.
     */
    private static final String KEY_MODE_ID = "findingFragmentModeId";
    private static final String KEY_CUSTOM_TITLE = "findingFragmentCustomTitle";
    private static final String KEY_EXCLUDED_FINDING_ID_LIST = "findingFragmentExcludedFindingIdList";
    public static final String TAG = FindingsFragment.class.getSimpleName();

    private ViewHolder viewHolder;
    private Context context;
    private FindingsAdapter findingsAdapter;
    /**
     * Extras returned by the filter screen, handed back to FilterActivity on the next filter tap;
     * they start as an empty Bundle on the first tap.
     */
    private Bundle filterDataBundle;
    /**
     * Holds the selected group, auditee, auditee type and group tree that are given to
     * FindingsAdapter; a new one is created in each onCreateView.
     */
    private DataBundle dataBundle;
    /**
     * These are the date bounds passed to FindingsAdapter.update. onActivityResult changes these
     * same Calendar objects in place, so setDefaultValueToDataBundle must have created them first.
     */
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Both flags start true and only applyMode clears them, in pick mode; canCreateFinding decides
     * whether the new-finding menu item is kept.
     */
    private boolean canCreateFinding = true;
    private boolean canDeleteFinding = true;
    private Mode mode = Mode.DEFAULT;
    private String customTitle;
    /**
     * Ids of findings the audit question already references. It is null when there were no
     * arguments or no reference qualified, and it is passed unchanged to FindingsAdapter.
     */
    private List<String> excludedFindingIdList;

    public class ViewHolder {
        @BindView(R.id.findingsList)
        public ListView list;
        @BindView(R.id.progressBar)
        public ProgressBar progressBar;
        @BindView(R.id.findingColumnName)
        public TextView findingColumnName;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Mode ids travel through the argument bundle as ints: DEFAULT is 0 and PICK is 1.
     */
    public enum Mode {
        DEFAULT(0), PICK(1),;

        private int id;

        Mode(int id) {
            this.id = id;
        }

        /**
         * Searches the constants one by one. An id that matches none throws
         * IllegalArgumentException, so a bad stored id makes readArguments fail.
         */
        public static Mode getModeById(int id) {
            for (Mode mode : values()) {
                if (id == mode.id) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("unknown mode");
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Builds a pick-mode instance for choosing a finding to reference from an audit question.
     * Findings that the question already references are left out of the list.
     */
    public static FindingsFragment prepareFragmentForSelectReference(String customTitle,
                                                                     AuditBundle auditBundle,
                                                                     String auditQuestionId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MODE_ID, Mode.PICK.getId());
        bundle.putString(KEY_CUSTOM_TITLE, customTitle);
        FindingsFragment fragment = new FindingsFragment();
        prepareFindingsExcludedIdList(bundle, auditBundle, auditQuestionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Collects dependentGuidId of each non-deleted FINDING-type reference of the question.
     * Example: one deleted finding, one live finding and one reference of another type leave only
     * the live finding's id. The key is written only for a non-empty list, so readArguments then
     * gets null instead of an empty list.
     */
    private static void prepareFindingsExcludedIdList(Bundle bundle,
                                                      AuditBundle auditBundle,
                                                      String auditQuestionId) {
        ArrayList<String> findingIdList = new ArrayList<>();

        List<Reference> referencesByAuditQuestionId =
                auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);

        for (Reference reference : referencesByAuditQuestionId) {
            if (!reference.isDeleted
                    && reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
                findingIdList.add(reference.dependentGuidId);
            }
        }

        if (!findingIdList.isEmpty()) {
            bundle.putStringArrayList(KEY_EXCLUDED_FINDING_ID_LIST, findingIdList);
        }
    }

    /**
     * The default-mode instance has no arguments, so readArguments returns early and every field
     * keeps its default.
     */
    public static void replaceWithFragment(FragmentManager fm, @IdRes int container) {
        Fragment fragment = new FindingsFragment();
        Fragments.replaceAddingToBackStack(fm, container, fragment, TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and for openFinding, which starts FindingActivity from this
        // context.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_findings, container, false);
        viewHolder = new ViewHolder(view);
        // The header shows the plural of the configured finding name.
        viewHolder.findingColumnName.setText(Inflector.pluralize(CustomNames.FINDING.toString()));

        // Order matters here. readArguments must set mode before applyMode reads it, and
        // dataBundle must exist before setDefaultValueToDataBundle writes into it and
        // updateFindings passes it to the adapter.
        dataBundle = new DataBundle();
        readArguments();
        applyMode();

        setDefaultValueToDataBundle();
        updateFindings();
        return view;
    }

    private void applyMode() {
        if (mode == Mode.PICK) {
            canCreateFinding = false;
            canDeleteFinding = false;
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        mode = Mode.getModeById(arguments.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));

        customTitle = arguments.getString(KEY_CUSTOM_TITLE);

        excludedFindingIdList = arguments.getStringArrayList(KEY_EXCLUDED_FINDING_ID_LIST);
    }

    /**
     * Seeds the filter with "all" entries, each named with formatPlural and the custom entity
     * name. It also widens the dates to far past and far future, so no finding is dropped by date
     * until a filter result arrives.
     */
    private void setDefaultValueToDataBundle() {
        final CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());

        Group defaultGroup = new Group();
        defaultGroup.groupId = -2L;
        defaultGroup.groupName = customNameFormatter.formatPlural(R.string.all, CustomNames.GROUP);
        GroupHelper.putObjectToBundle(dataBundle, defaultGroup);

        Auditee defaultAuditee = new Auditee();
        defaultAuditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        defaultAuditee.auditeeName =
                customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        AuditeeHelper.putObjectToBundle(dataBundle, defaultAuditee);

        AuditeeType defaultAuditeeType = new AuditeeType();
        defaultAuditeeType.auditeeTypeId = -1L;
        defaultAuditeeType.auditeeTypeName =
                customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        AuditeeTypeHelper.putObjectToBundle(dataBundle, defaultAuditeeType);

        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            Activities.showActionBar(activity);
            // A caller in pick mode may supply a title; otherwise the plural finding name is used.
            if (customTitle == null) {
                activity.setTitle(Inflector.pluralize(CustomNames.FINDING.toString()));
            } else {
                activity.setTitle(customTitle);
            }
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in FindingActivity appear on return; this runs
        // in addition to the load started in onCreateView.
        updateFindings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.findings_menu, menu);
        // In pick mode the new-finding item is removed from the menu.
        if (!canCreateFinding) {
            menu.removeItem(R.id.newFinding);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                // Reuses the earlier filter extras so the filter screen gets the last choices
                // back.
                if (filterDataBundle == null) {
                    filterDataBundle = new Bundle();
                }
                FilterActivity.startActivity(FindingsFragment.this, requireActivity(),
                        2, filterDataBundle);
                return true;
            case R.id.newFinding:
                // Permission is checked against the logged-in user at tap time; without it a long
                // toast says the finding cannot be created.
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
                    if (!canCreateFinding) {
                        super.onOptionsItemSelected(item);
                    }

                    // EditFindingFragment reads this static flag. It is set true here and false in
                    // openFinding before each launch.
                    EditFindingFragment.isNew = true;
                    FindingActivity.Builder builder = new FindingActivity.Builder();
                    requireActivity().startActivity(builder.buildIntent(requireActivity()));
                } else {
                    Toast.makeText(requireContext(),
                            requireActivity().getString(R.string.cannotCreateFinding,
                                    CustomNames.FINDING), Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Bus callback, received while RegisteredFragment keeps this fragment registered. An inserted
     * Action only redraws the adapter's current data and does not reload it.
     */
    @Subscribe
    public void onObjectInserted(ObjectInsertedEvent event) {
        if (event.getCls() == Action.class) {
            findingsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Disables the list and shows the spinner on the UI thread, creates the adapter on the
     * application's background executor, then back on the UI thread reloads it for the current
     * dates and re-enables the list.
     */
    private void updateFindings() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                viewHolder.list.setEnabled(false);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The adapter is created only on the first run; later runs reuse it together with
                // the dataBundle and excluded ids it was built with.
                if (findingsAdapter == null) {
                    findingsAdapter = new FindingsAdapter(FindingsFragment.this, dataBundle,
                            excludedFindingIdList, context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                findingsAdapter.update(fromDate, toDate);
                // The adapter and the row click listener are attached only once, after the first
                // load completes.
                if (viewHolder.list.getAdapter() == null) {
                    viewHolder.list.setAdapter(findingsAdapter);
                    viewHolder.list.setOnItemClickListener((parent1, view, position, id) -> {
                        if (CmoApplication.getInstance().getLoggedInUser()
                                .isAllowTo("AllowViewFinding")) {
                            // Each row view carries its Finding as its tag. The view-finding
                            // permission is checked on every tap.
                            onFindingRowClicked((Finding) view.getTag());
                        } else {
                            Toast.makeText(requireActivity(),
                                    requireActivity().getString(R.string.cannotViewFinding,
                                            CustomNames.FINDING.toString()), Toast.LENGTH_SHORT
                            ).show();
                        }
                    });
                }
                findingsAdapter.notifyDataSetChanged();
                viewHolder.progressBar.setVisibility(View.GONE);
                viewHolder.list.setEnabled(true);
            }
        }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the filter screen changes state; any other result keeps
        // the previous filter.
        if (requestCode == 152) {
            if (resultCode == Activity.RESULT_OK) {
                filterDataBundle = data.getExtras();
                // A new group tree is built from every stored group each time a filter is applied.
                List<Group> groups = GroupHelper.getInstance().queryForAll();
                BushTree tree = new BushTree(groups);
                GroupHelper.putBushTreeToBundle(dataBundle, tree);

                Group selectedGroup = data.getParcelableExtra("group");
                GroupHelper.putObjectToBundle(dataBundle, selectedGroup);

                Auditee selectedAuditee = data.getParcelableExtra("auditee");
                AuditeeHelper.putObjectToBundle(dataBundle, selectedAuditee);

                AuditeeType selectedAuditeeType = data.getParcelableExtra("auditeeType");
                AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedAuditeeType);

                long defaultFromDate =
                        DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis();
                // A missing date extra falls back to far past or far future, which leaves that
                // side of the range open.
                long fromDateTimestamp = data.getLongExtra("FromDate", defaultFromDate);
                // setTime changes the existing Calendar objects instead of replacing them.
                fromDate.setTime(new Date(fromDateTimestamp));

                long defaultToDate =
                        DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis();
                long toDateTimestamp = data.getLongExtra("ToDate", defaultToDate);
                toDate.setTime(new Date(toDateTimestamp));
                updateFindings();
            }
        }
    }

    /**
     * In pick mode the host is cast directly to HomeActivity. It receives the picked finding id,
     * and this fragment then leaves through popBackStack.
     */
    private void onFindingRowClicked(Finding finding) {
        if (mode == Mode.PICK) {
            ((HomeActivity) requireActivity()).onFindingPicked(finding.findingId);
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            openFinding(finding);
        }

    }

    /**
     * Sends the finding, audit question and question ids to FindingActivity and marks the edit as
     * not new.
     */
    private void openFinding(Finding finding) {
        EditFindingFragment.isNew = false;
        FindingActivity.Builder builder = new FindingActivity.Builder();
        builder.setFindingId(finding.findingId)
                .setAuditQuestionId(finding.auditQuestionId)
                .setQuestionId(finding.questionId);
        context.startActivity(builder.buildIntent(context));
    }
}
