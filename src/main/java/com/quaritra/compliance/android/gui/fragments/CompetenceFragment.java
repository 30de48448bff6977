/*
 * Shows a competence table for users, with a side list of user names, and lets the user narrow
 * both through a filter dialog opened from the options menu. onCreateView creates four adapters
 * over one shared DataBundle, sets the default selections and calls nextSets. nextSets sizes the
 * legend and the user list, loads users, competences and user competences into CompetenceService,
 * and builds the table pager. Each filter choice stores the pick in the bundle and in a selection
 * field; fragmentUpdate then rebuilds the static filteringUserList and filteringCompetenceList
 * from the full lists and redraws the name list and the pager. The clear-filter button resets
 * every selection and restores the full lists.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.OnClick;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.CompetenceStatus;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.CompetenceCategory;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.JobTitle;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.CompetenceCategoryHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.JobTitleHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.adapters.CompetenceCategoryAdapter;
import com.quaritra.compliance.android.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.android.gui.adapters.JobTitleAdapter;
import com.quaritra.compliance.android.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.android.gui.adapters.UserColumnAdapter;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.services.CompetenceService;
import com.quaritra.compliance.android.utils.CompetenceTableManager;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

import static com.quaritra.compliance.android.database.CompetenceStatus.allStatuses;
import static com.quaritra.compliance.android.services.CompetenceService.competenceList;
import static com.quaritra.compliance.android.services.CompetenceService.filteringCompetenceList;
import static com.quaritra.compliance.android.services.CompetenceService.filteringUserList;
import static com.quaritra.compliance.android.services.CompetenceService.getCompetenceByCompetenceId;
import static com.quaritra.compliance.android.services.CompetenceService.getUserNames;
import static com.quaritra.compliance.android.services.CompetenceService.setAllCompetences;
import static com.quaritra.compliance.android.services.CompetenceService.setAllUserCompetences;
import static com.quaritra.compliance.android.services.CompetenceService.setAllUsers;
import static com.quaritra.compliance.android.services.CompetenceService.userList;

public class CompetenceFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener {
    public static final String TAG = CompetenceFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; onDestroyView sets it to null, and update relies on
     * nextSets having set it from the inflated layout.
     */
    static ListView userListView;
    private RelativeLayout activityCompetence;
    private DataBundle dataBundle;

    private JobTitleAdapter jobTitleAdapter;
    private GroupsAdapter groupsAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private CompetenceCategoryAdapter competenceCategoryAdapter;

    private JobTitle jobTitleSelected;
    private Group groupSelected;
    private Auditee auditeeSelected;
    /**
     * Holds a category id, not a category object; updateToCompetenceCategory compares it with
     * competenceCategoryId.
     */
    private String competenceCategorySelected;
    /**
     * Holds a status label taken from allStatuses, or the default id string set in
     * setDefaultValuesForFilter.
     */
    private String competenceStatusSelected;

    /**
     * Index into allStatuses of the chosen status; 0 is the "All Statuses" entry that
     * showFilterDialog inserts, and this index labels the Status row of the filter dialog.
     */
    private int actualStatus = 0;

    /**
     * Links the auditee adapter to the group adapter; nextSets builds it, so it is null until
     * onCreateView has run.
     */
    private ChainedAdapters chainedAdapters;

    public CompetenceFragment() {
    }

    public static void replaceWithFragment(FragmentManager manager, @IdRes int id) {
        Fragments.replaceAddingToBackStack(manager, id, new CompetenceFragment(), TAG);
    }

    /**
     * Copies each group's userGroupId in order; duplicates are kept, and an empty list gives an
     * empty result.
     */
    public  List<String> createGroupIdList(List<AuditeeUserGroup> groups) {

        List<String> groupIds = new ArrayList<>();

        for (AuditeeUserGroup x : groups) {
            groupIds.add(x.userGroupId);
        }
        return groupIds;
    }
    /**
     * Every filter pass starts from copies of the full userList and competenceList and then
     * applies each filter whose selection differs from its default, in a fixed order: org unit,
     * job title, category, status. Org unit goes first because updateToOrgUnit reloads users from
     * the database instead of narrowing the current list, so running it later would discard the
     * job title and status results.
     */
    private void fragmentUpdate() {
        filteringUserList = new ArrayList<>(userList);
        filteringCompetenceList = new ArrayList<>(competenceList);
        if (!groupSelected.equals(groupsAdapter.getDefaultValue())) {
            updateToOrgUnit();
        }
        // A non-default auditee also goes through updateToOrgUnit, because users are fetched by
        // group and auditee together.
        if (!auditeeSelected.equals(auditeeAdapter.getDefaultValue())) {
            updateToOrgUnit();
        }
        if (!jobTitleSelected.equals(jobTitleAdapter.getDefaultValue())) {
            updateToJobTitle();
        }
        if (!competenceCategorySelected.equals(competenceCategoryAdapter.getDefaultValue())) {
            updateToCompetenceCategory();
        }
        // Status is compared with the label "All Statuses", not with an adapter default.
        if (!competenceStatusSelected.equals("All Statuses")) {
            updateToCompetenceStatus();
        }
        // Only the user list is passed on; the narrowed competence list stays in
        // CompetenceService.
        update(CompetenceService.filteringUserList);

    }

    /**
     * Rebuilds the name column from the given users with a new adapter and then recreates the
     * table pager, so the two always redraw together.
     */
    private void update(List<User> filteredUserData) {
        LinkedList<String> userNames = getUserNames(filteredUserData);
        UserColumnAdapter userListAdapter = new UserColumnAdapter(requireContext(), userNames);
        userListView.setAdapter(userListAdapter);
        setTable();
    }


    /*
        This function filters users by Organization Unit.
     */
    private void updateToOrgUnit() {
        // When the group name matches the group default and the auditee has the default id, the
        // current filteringUserList is kept; otherwise users come from UserHelper by both ids. For
        // example, group A with the default auditee queries getUsersByGroupAndAuditee with A's id
        // and the default id.
        List<User> filtered = new ArrayList<>();
        if (groupSelected.groupName.equals(groupsAdapter.getDefaultValue()) && auditeeSelected.auditeeId.equals("7743cf90-dd11-4be9-b915-41cc047bc062"))
            filtered = CompetenceService.filteringUserList;
        else
            filtered.addAll(UserHelper.getInstance().getUsersByGroupAndAuditee(groupSelected.groupId, auditeeSelected.auditeeId));
        // A copy is stored, so later filters never change the list built above.
        filteringUserList = new ArrayList<>(filtered);
    }


    /*
        This function filters users by Job Title.
     */
    private void updateToJobTitle() {
        // Keeps users whose jobTitleId equals the selected one, and drops users without a job
        // title. With U1 (title T), U2 (title S) and U3 (no title) and T selected, only U1
        // remains. The contains check skips a user who is already in the result.
        List<User> filtered = new ArrayList<>();
        // A job title whose id is the shared default id string leaves the list unchanged.
        if (!jobTitleSelected.jobTitleId.equals("7743cf90-dd11-4be9-b915-41cc047bc062"))
            for (User x : CompetenceService.filteringUserList) {
                if (x.jobTitleId != null && jobTitleSelected != null && x.jobTitleId.equals(jobTitleSelected.jobTitleId) && !filtered.contains(x)) {
                    filtered.add(x);
                }
            }
        else
            filtered = CompetenceService.filteringUserList;
        filteringUserList = new ArrayList<>(filtered);
    }


    /*
        This function filters competences by Competence Category.
     */
    private void updateToCompetenceCategory() {
        // Keeps competences whose competenceCategoryId equals the selected id, narrowing
        // filteringCompetenceList; the default id string keeps the list as it is.
        List<Competence> filtered = new ArrayList<>();
        if (!competenceCategorySelected.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            for (Competence x : filteringCompetenceList)
                if (x.competenceCategoryId.equals(competenceCategorySelected) && !filtered.contains(x)) {
                    filtered.add(x);
                }
        } else
            filtered = filteringCompetenceList;
        filteringCompetenceList = new ArrayList<>(filtered);
    }


    /*
        This function filters users by Competence Status.
     */
    private void updateToCompetenceStatus() {
        // Keeps each user who has at least one competence whose computed status equals the chosen
        // label, adding each user once even if several competences match. With status X chosen, a
        // user with competences in X and Y is kept and a user with only Y is dropped.
        List<User> filtered = new ArrayList<>();
        if (!competenceStatusSelected.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            for (User user : CompetenceService.filteringUserList) {
                // The user's competences are read from CompetenceService.bigMap, keyed by user.
                ArrayList<UserCompetence> competencesOfUser = new ArrayList<>(CompetenceService.bigMap.get(user).values());
                for (UserCompetence userCompetence : competencesOfUser) {
                    // requireNonNull throws a NullPointerException when a competence id has no
                    // matching competence.
                    if (CompetenceStatus.getUserCompetence(user, Objects.requireNonNull(getCompetenceByCompetenceId(userCompetence.competenceId))).equals(competenceStatusSelected) && !filtered.contains(user))
                        filtered.add(user);
                }

            }
        } else
            filtered = CompetenceService.filteringUserList;
        filteringUserList = new ArrayList<>(filtered);
    }

    /**
     * Builds the chain with groups as the main adapter and auditees depending on it, then
     * refreshes the chain from the group adapter.
     */
    private void nextSets() {
        this.chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(groupsAdapter)
                .addDependentAdapter(auditeeAdapter, groupsAdapter)
                .setOnAdaptersUpdatedListener(this)
                .build();
        this.chainedAdapters.updateAdapters(groupsAdapter);
        TableLayout legend = activityCompetence.findViewById(R.id.legend);
        userListView = activityCompetence.findViewById(R.id.user_list);
        ViewGroup.LayoutParams params = legend.getLayoutParams();
        Resources resources = requireContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Widens the legend by the remainder of the spare screen width divided by 70 pixels. A 500
        // px legend on a 1080 px screen gets (1080 - 500) % 70 = 20, so it becomes 520 px.
        params.width += (metrics.widthPixels - (params.width)) % 70;
        legend.setLayoutParams(params);
        // These are read after setLayoutParams, so the adjusted width is what gets stored.
        CompetenceService.legendHight = legend.getLayoutParams().height;
        CompetenceService.legendWidth = legend.getLayoutParams().width;
        ViewGroup.LayoutParams paramUserList = userListView.getLayoutParams();
        paramUserList.width = legend.getLayoutParams().width;
        userListView.setLayoutParams(paramUserList);
        // Data loads run after the views are sized and before setTable, and
        // createCompetenceStructure runs only after all three loads.
        setAllUsers(getContext(), userListView);
        setAllCompetences();
        setAllUserCompetences();
        CompetenceService.createCompetenceStructure();
        setTable();
    }

    /**
     * Creates a new pager adapter on each call, so the pages are rebuilt from current
     * CompetenceService data, and gives HomeActivity a new CompetenceTableManager. The cast throws
     * a ClassCastException when the host activity is not a HomeActivity.
     */
    private void setTable() {
        ViewPager viewPage = activityCompetence.findViewById(R.id.table_page);
        CompetencePagerAdapter pager = new CompetencePagerAdapter(getParentFragmentManager(), getContext());
        viewPage.setAdapter(pager);
        ((HomeActivity) requireActivity()).setCompetenceTableManager(new CompetenceTableManager());
    }

    /**
     * Bound by CompetenceFragment_ViewBinding; a legend click only writes a log line.
     */
    @OnClick(R.id.legend)
    void showLegend() {
        Timber.i("click legend");
    }

    /**
     * Reads the current selections back from the bundle to label the five rows. The order of those
     * rows must match the cases in OnFilterItemClicked.
     */
    private void showFilterDialog() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        JobTitle jobTitle = JobTitleHelper.getObjectFromBundle(dataBundle);
        CompetenceCategory competenceCategory = CompetenceCategoryHelper.getObjectFromBundle(dataBundle);
        // allStatuses is shared, so the label is inserted at index 0 only once, however often the
        // dialog opens; actualStatus depends on that index.
        if (!allStatuses.contains("All Statuses"))
            allStatuses.add(0, "All Statuses");
        String[] items = {
                CustomNames.GROUP + " : " + group.groupName,
                CustomNames.AUDITEE + " : " + auditee.auditeeName,
                "Job Title : " + jobTitle.name,
                "Competence Category : " + competenceCategory.competenceCategoryName,
                "Status : " + allStatuses.get(actualStatus)
        };
        FragmentActivity activity = getActivity();
        new AlertDialog.Builder(activity)
                .setItems(items, new OnFilterItemClicked())
                .setPositiveButton(R.string.clear_filter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onFilterDialogOkButtonClicked();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }


    /**
     * Puts every default back into the bundle and the selections and restores the full,
     * unfiltered lists. actualStatus 0 matches the "All Statuses" entry at index 0.
     */
    private void onFilterDialogOkButtonClicked() {
        setDefaultValuesForFilter();
        Group defaultGroup = groupsAdapter.getDefaultValue();
        GroupHelper.putObjectToBundle(dataBundle, defaultGroup);
        // The group default is put into the bundle before the auditee adapter is refreshed,
        // because the auditee adapter depends on the group.
        chainedAdapters.updateAdapters(auditeeAdapter);

        Auditee defaultAuditee = (Auditee) auditeeAdapter.getDefaultValue();
        AuditeeHelper.putObjectToBundle(dataBundle, defaultAuditee);

        JobTitle defaultJobTitle = jobTitleAdapter.getDefaultValue();
        JobTitleHelper.putObjectToBundle(dataBundle, defaultJobTitle);

        CompetenceCategory defaultCompetenceCategory = competenceCategoryAdapter.getDefaultValue();
        CompetenceCategoryHelper.putObjectToBundle(dataBundle, defaultCompetenceCategory);

        actualStatus = 0;
        // Restoring both lists and passing the full userList shows every user again.
        filteringUserList = new ArrayList<>(userList);
        filteringCompetenceList = new ArrayList<>(competenceList);
        update(userList);
    }


    /**
     * Called in onCreateView before nextSets, so the selection fields are set before any filter
     * compares them. Category and status get the same id string used for the default auditee.
     */
    private void setDefaultValuesForFilter() {
        groupSelected = groupsAdapter.getDefaultValue();
        auditeeSelected = (Auditee) auditeeAdapter.getDefaultValue();
        jobTitleSelected = jobTitleAdapter.getDefaultValue();
        competenceCategorySelected = "7743cf90-dd11-4be9-b915-41cc047bc062";
        competenceStatusSelected = "7743cf90-dd11-4be9-b915-41cc047bc062";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not called and the filter item never appears.
        setHasOptionsMenu(true);
    }

    // this creates a filter menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.competence_menu, menu);
    }

    // this gives an action to the menu items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the filter item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case R.id.filter:
                showFilterDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false because the fragment manager attaches the
        // returned view.
        activityCompetence = (RelativeLayout)
                inflater.inflate(R.layout.activity_competence, container, false);
        // The same DataBundle is passed to all four adapters and is read and written by the filter
        // dialogs.
        this.dataBundle = new DataBundle();
        this.groupsAdapter = new GroupsAdapter(getActivity(), dataBundle);
        this.auditeeAdapter = new SingleLineTextAdapter(getActivity(), dataBundle, new AuditeeUpdater());
        this.jobTitleAdapter = new JobTitleAdapter(getContext(), dataBundle);
        this.competenceCategoryAdapter = new CompetenceCategoryAdapter(getContext(), dataBundle);
        CustomNameFormatter customNameFormatter = new CustomNameFormatter(getResources());
        // A synthetic auditee with the shared default id string and a plural "all" label becomes
        // the auditee adapter's default.
        Auditee allAuditees = new Auditee();
        allAuditees.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        allAuditees.auditeeName = customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        this.auditeeAdapter.setDefaultValue(allAuditees);
        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
        jobTitleAdapter.setResourceId(android.R.layout.simple_list_item_1);
        competenceCategoryAdapter.setResourceId(android.R.layout.simple_list_item_1);
        // Defaults must be set before nextSets, and the adapters created above are needed there to
        // build the chain.
        setDefaultValuesForFilter();
        nextSets();

        return activityCompetence;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager and the table manager are rebuilt each time the fragment resumes.
        setTable();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The field is static, so it is cleared here to stop it holding the destroyed view.
        userListView = null;
    }

    @Override
    public void onAdaptersUpdated() {

    }

    /**
     * Maps a row of the main filter dialog to its detail dialog; which is the row index and
     * follows the order of items built in showFilterDialog. Each detail choice updates the bundle
     * and a selection field, then calls fragmentUpdate.
     */
    private class OnFilterItemClicked implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
                case 0:
                    showOrgUnitFilterDialog();
                    break;
                case 1:
                    showAuditeeFilterDialog();
                    break;
                case 2:
                    showJobTitleFilterDialog();
                    break;
                case 3:
                    showCompetenceCategoryFilterDialog();
                    break;
                case 4:
                    showCompetenceStatusFilterDialog();
                    break;
            }
        }

        /**
         * Lists allStatuses as they are, including the "All Statuses" entry once showFilterDialog
         * has added it.
         */
        private void showCompetenceStatusFilterDialog() {
            String[] items = new String[allStatuses.size()];
            for (int i = 0; i < allStatuses.size(); i++) {
                items[i] = allStatuses.get(i);
            }
            new AlertDialog.Builder(getActivity())
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The index is kept in actualStatus so that the main dialog's Status
                            // row shows this choice the next time it opens.
                            actualStatus = id;
                            dataBundle.putObject("competenceStatus", items[actualStatus]);
                            competenceStatusSelected = items[actualStatus];
                            fragmentUpdate();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show();
        }

        private void showCompetenceCategoryFilterDialog() {
            FilterDialog.show(getActivity(), competenceCategoryAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CompetenceCategory selected = (CompetenceCategory) competenceCategoryAdapter.getItem(position);
                    CompetenceCategoryHelper.putObjectToBundle(dataBundle, selected);
                    // Only the id is kept for filtering, while the bundle holds the whole
                    // category.
                    competenceCategorySelected = selected.competenceCategoryId;
                    fragmentUpdate();
                }
            });
        }

        private void showJobTitleFilterDialog() {
            FilterDialog.show(getActivity(), jobTitleAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JobTitle selected = (JobTitle) jobTitleAdapter.getItem(position);
                    JobTitleHelper.putObjectToBundle(dataBundle, selected);
                    jobTitleSelected = selected;
                    fragmentUpdate();
                }
            });
        }

        private void showAuditeeFilterDialog() {
            FilterDialog.show(getActivity(), auditeeAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Auditee selected = (Auditee) auditeeAdapter.getItem(position);
                    AuditeeHelper.putObjectToBundle(dataBundle, selected);
                    auditeeSelected = selected;
                    fragmentUpdate();
                }
            });
        }

        private void showOrgUnitFilterDialog() {
            FilterDialog.show(getActivity(), groupsAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Group selected = (Group) groupsAdapter.getItem(position);
                    GroupHelper.putObjectToBundle(dataBundle, selected);
                    // The auditee adapter is refreshed after the new group is in the bundle; the
                    // auditee selection itself is left as it was.
                    chainedAdapters.updateAdapters(auditeeAdapter);
                    groupSelected = selected;
                    fragmentUpdate();
                }
            });
        }
    }
}
