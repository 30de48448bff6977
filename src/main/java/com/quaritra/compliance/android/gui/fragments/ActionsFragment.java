/*
 * Lists actions in an expandable list that an adapter loads in the background, filtered by group,
 * user, auditee, status filter and a date range. A tapped action is opened for editing, or in pick
 * mode its id is handed back to the home screen. onCreateView reads the arguments, sets the mode
 * and seeds the filter state, and onResume then starts the load task, which builds the adapter
 * once and refreshes it on each later run. Results with request code 151 replace the filter state
 * and reload, and results with request code 153 may open a transition dialog for the saved action.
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
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionStatusFilter;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionStatusFilterHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.ActionStepChangedEvent;
import com.quaritra.compliance.android.events.ObjectInsertedEvent;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.activities.FilterActivity;
import com.quaritra.compliance.android.gui.activities.HomeActivity;
import com.quaritra.compliance.android.gui.adapters.ActionsAdapter;
import com.quaritra.compliance.android.gui.dialogs.ActionTransitionDialog;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.DateTimeUtils;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.quaritra.compliance.android.services.ActionManagementProcessService;
import com.quaritra.compliance.android.services.ActionsListItemService;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class ActionsFragment extends RegisteredFragment
{
    /**
     * Argument keys shared by the factory methods and readArguments; a missing mode key falls back
     * to DEFAULT.
     */
    public static final String KEY_MODE_ID = "actionsFragmentModeId";
    public static final String KEY_CUSTOM_TITLE = "actionsFragmentCustomTitle";
    public static final String KEY_EXCLUDED_ACTION_ID_LIST = "actionsFragmentExcludedActionsIdList";

    public enum Mode
    {
        /**
         * The ids are what travels through the argument bundle, so getModeById must map each
         * stored id back to exactly one constant.
         */
        DEFAULT(0),
        PICK(1);

        private int id;
        Mode(int id) { this.id = id; }

        public static Mode getModeById(int id)
        {
            for (Mode mode : values())
            {
                if(id == mode.id)
                    return mode;
            }
            // An id stored under KEY_MODE_ID that matches no constant, for example 2, fails
            // fragment creation here rather than silently falling back to DEFAULT.
            throw new IllegalArgumentException("unknown mode");
        }

        public int getId()
        {
            return id;
        }
    }

    public static final String TAG = ActionsFragment.class.getSimpleName();

    /**
     * Both flags start true and are cleared only by applyMode in PICK mode; canSeeOptions is
     * passed to the adapter, and canCreateAction governs the new-action menu item.
     */
    private boolean canCreateAction = true;
    private boolean canSeeOptions = true;
    private Mode mode = Mode.DEFAULT;

    private String customTitle;
    /**
     * Stays null unless the creating code stored a non-empty list, so the adapter receives null
     * when nothing is excluded.
     */
    private List<String> excludedActionIdList;
    private Activity activity;

    /**
     * These Calendars are created in setDefaultValueToDataBundle and later changed in place by
     * onActivityResult, so that method depends on onCreateView having run first.
     */
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Holds the extras last returned by the filter screen and is passed back to it the next time
     * it opens.
     */
    private Bundle filterDataBundle;
    private ActionsAdapter actionsAdapter;

    /**
     * Holds the current group, user, auditee and status filter that the adapter filters by; it is
     * created per view and shared with the adapter by reference.
     */
    private DataBundle dataBundle;

    private ViewHolder viewHolder;

    private class ViewHolder
    {
        public final View root;
        public final ExpandableListView list;
        public final ProgressBar progressBar;

        private ViewHolder(View root)
        {
            this.root = root;
            list = root.findViewById(R.id.expandableList);
            progressBar = root.findViewById(R.id.progressBar);
        }

        public void initViews()
        {
            list.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, id) ->
            {
                // Actions flagged isNew skip this permission check; other actions need
                // AllowViewAction or the click is refused with a toast and reported as unhandled.
                boolean allowViewAction = CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewAction");
                Action action = (Action) actionsAdapter.getChild(groupPosition, childPosition);
                if (!action.isNew && !allowViewAction)
                {
                    Toast.makeText(activity, activity.getString(R.string.cannotViewAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                    return false;
                }
                // In DEFAULT mode the action opens in the editor with the edit flag set; in PICK
                // mode the host must be a HomeActivity, which receives the id before this fragment
                // is popped off the back stack.
                if (mode == Mode.DEFAULT)
                {
                    Intent intent = new EditActionActivity.Builder().setActionId(action.actionId).buildIntent(getContext());
                            intent.putExtra("com.quaritra.compliance.android.intent.extra.EXTRA_IS_EDIT", true);
                            activity.startActivity(intent);
                }
                else if (mode == Mode.PICK)
                {
                    ((HomeActivity) activity).onActionPicked(action.actionId);
                    ((HomeActivity) activity).getSupportFragmentManager().popBackStack();
                }
                return true;
            });
        }
    }

    /**
     * Builds a PICK-mode fragment with a custom title, excluding the actions that the given audit
     * question already references so they cannot be picked again.
     */
    public static ActionsFragment prepareFragmentForSelectReference(
            String customTitle,
            AuditBundle auditBundle,
            String auditQuestionId)
    {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_CUSTOM_TITLE, customTitle);
        arguments.putInt(KEY_MODE_ID, Mode.PICK.getId());
        prepareActionsExcludedIdList(arguments, auditBundle, auditQuestionId);
        ActionsFragment fragment = new ActionsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private static void prepareActionsExcludedIdList(Bundle arguments, AuditBundle auditBundle, String auditQuestionId)
    {
        ArrayList<String> excludedActionIdList = new ArrayList<>();
        // The true argument is passed through unchanged to the bundle's lookup; deleted references
        // are then skipped, so an action whose link was removed becomes pickable again.
        List<Reference> referencesByAuditQuestionId = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        for (Reference reference : referencesByAuditQuestionId)
        {
            if (reference.isDeleted) continue;
            if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId())
                excludedActionIdList.add(reference.dependentGuidId);
        }

        // An empty list is left out of the arguments, so readArguments later gets null for it.
        if (!excludedActionIdList.isEmpty())
            arguments.putStringArrayList(KEY_EXCLUDED_ACTION_ID_LIST, excludedActionIdList);
    }

    /**
     * <p>
     * Helper method to replace ActionsFragment
     *
     * @param fragmentManager FragmentManager to do transaction
     */
    public static void replaceWithFragment(FragmentManager fragmentManager, int container)
    {
        // Created with no arguments, so it runs in DEFAULT mode, keeps both flags true and shows
        // the pluralized action name as its title.
        ActionsFragment actionsFragment = new ActionsFragment();
        Fragments.replaceAddingToBackStack(fragmentManager, container, actionsFragment, TAG);
    }


    /**
     * <p>
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments must be read before applyMode, which checks the mode they set, and both must
        // run before the adapter is built with canSeeOptions and the exclusion list.
        readArguments();
        applyMode();
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_actions, container, false));
        viewHolder.initViews();

        // A fresh bundle is made each time the view is created, so filter choices stored in it do
        // not survive view recreation, while filterDataBundle does.
        dataBundle = new DataBundle();
        setDefaultValueToDataBundle();

        return viewHolder.root;
    }

    private void readArguments()
    {
        Bundle arguments = getArguments();
        if (arguments == null) return;
        customTitle = arguments.getString(KEY_CUSTOM_TITLE);
        mode = Mode.getModeById(arguments.getInt(KEY_MODE_ID, Mode.DEFAULT.getId()));
        excludedActionIdList = arguments.getStringArrayList(KEY_EXCLUDED_ACTION_ID_LIST);
    }

    private void applyMode()
    {
        if (mode == Mode.PICK)
        {
            canCreateAction = false;
            canSeeOptions = false;
        }
    }

    /**
     * Seeds the bundle with a Group and a User whose ids are -2 and an auditee and status filter
     * sharing one fixed id string, and sets the widest date range that DateTimeUtils provides.
     */
    private void setDefaultValueToDataBundle()
    {
        Group group = new Group();
        group.groupId = -2L;
        GroupHelper.putObjectToBundle(dataBundle, group);
        User currentUser = new User();
        currentUser.userId = -2L;
        UserHelper.putObjectToBundle(dataBundle, currentUser);
        Auditee auditee = new Auditee();
        auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        ActionStatusFilter actionStatusFilter = new ActionStatusFilter();
        actionStatusFilter.actionStatusFilterId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        ActionStatusFilterHelper.putObjectToBundle(dataBundle, actionStatusFilter);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    /**
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Reassigns the activity captured in onAttach; the title, action bar and options menu are
        // set only while an activity is present.
        activity = getActivity();
        if (activity != null)
        {
            Activities.showActionBar(activity);
            if (customTitle == null)
                activity.setTitle(Inflector.pluralize(CustomNames.ACTION.toString()));
            else
                activity.setTitle(customTitle);
            setHasOptionsMenu(true);
        }
    }
    /**
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Captured early because the click listener, toasts and adapter construction all use this
        // field rather than calling getActivity.
        activity = (Activity) context;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Every return to the foreground reloads the list, so changes made in the editor appear
        // once it closes.
        updateActions();
    }

    /**
     * <p>
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.actions_menu, menu);
        // In PICK mode the create item is dropped from the inflated menu, so only filtering
        // remains.
        if (!canCreateAction)
            menu.removeItem(R.id.newAction);
    }

    /**
     * <p>
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.filter:
            {
                // Created lazily so the filter screen always gets a bundle, empty on first use and
                // afterwards the extras it last returned.
                if (filterDataBundle == null)
                    filterDataBundle = new Bundle();
                FilterActivity.startActivity(this,
                        requireActivity(),
                        1,
                        filterDataBundle);
                break;
            }
            case R.id.newAction:
                // The parent's handler is called here but the case still goes on to the permission
                // check below.
                if (!canCreateAction)
                {
                    super.onOptionsItemSelected(item);
                }

                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateAction"))
                {
                    Intent intent = new EditActionActivity.Builder().buildIntent(getContext());
                    intent.putExtra("com.quaritra.compliance.android.intent.extra.EXTRA_ACTION_IS_NEW", true);
                    // Request code 153 routes the editor's result to the branch in
                    // onActivityResult that may offer a workflow transition.
                    startActivityForResult(intent, 153);
                }
                else
                {
                    Toast.makeText(activity, activity.getString(R.string.cannotCreateAction, CustomNames.ACTION), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Subscribe
    public void onObjectInserted(ObjectInsertedEvent e) {
        // Only inserted Action objects matter; the adapter is told to redraw its current data
        // without reloading it.
        if (e.getCls() == Action.class) {
            actionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    private void updateActions()
    {
        new updateActionsTask().execute();
    }

    /**
     * Each run disables the list and shows the progress bar, loads on a background thread, and
     * restores the view on the UI thread.
     */
    private class updateActionsTask extends AsyncTask<Void, Void, Void>
    {
        protected void onPreExecute()
        {
            Timber.d("updateActions: started to update actions");
            viewHolder.list.setEnabled(false);
            viewHolder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // The adapter is built once with the arguments and filter state known at that moment
            // and reused afterwards, so later runs only call update with the current date range.
            if (actionsAdapter == null)
                actionsAdapter = new ActionsAdapter(ActionsFragment.this, dataBundle, canSeeOptions, excludedActionIdList, activity);
            actionsAdapter.update(fromDate, toDate);
            return null;
        }

        protected void onPostExecute(Void result)
        {
            // The adapter is attached on the first run only; later runs only notify it, then
            // expand every group so all actions show without tapping.
            if (viewHolder.list.getExpandableListAdapter() == null)
                viewHolder.list.setAdapter(actionsAdapter);
            actionsAdapter.notifyDataSetChanged();
            for(int i = 0; i < actionsAdapter.getGroupCount(); i++){
                viewHolder.list.expandGroup(i);
            }
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.list.setEnabled(true);
            Timber.d("updateActions: finished to update actions");
        }
    }

    /**
     * Called when an acvitity fulffilled its job and ready to return results
     *
     * @param requestCode The integer request code originally supplied to
     * startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     * setResult().
     * @param data An Intent, which can return result data to the caller (various data can be
     * attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 151 && resultCode == Activity.RESULT_OK)
        {
            // Keeps the returned extras for the next filter launch, rebuilds the group tree from
            // every stored group, and copies each chosen filter object into the shared bundle
            // before reloading.
            filterDataBundle = data.getExtras();
            List<Group> groups = GroupHelper.getInstance().queryForAll();
            BushTree bushTree = new BushTree(groups);
            GroupHelper.putBushTreeToBundle(dataBundle, bushTree);
            Group group = data.getParcelableExtra("group");
            GroupHelper.putObjectToBundle(dataBundle, group);
            Auditee auditee = data.getParcelableExtra("auditee");
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);
            User user = data.getParcelableExtra("user");
            UserHelper.putObjectToBundle(dataBundle, user);
            ActionStatusFilter actionStatusFilter = data.getParcelableExtra("statusFilter");
            ActionStatusFilterHelper.putObjectToBundle(dataBundle, actionStatusFilter);
            // A missing date extra falls back to the far past or far future, so an absent bound
            // leaves that side of the range open; the values are written into the existing
            // Calendars.
            long fromDate = data.getLongExtra("FromDate", DateTimeUtils.getFarPastCalendarInstance().getTimeInMillis());
            Date fromD = new Date(fromDate);
            this.fromDate.setTime(fromD);
            long toDate = data.getLongExtra("ToDate", DateTimeUtils.getFarFutureCalendarInstance().getTimeInMillis());
            Date toD = new Date(toDate);
            this.toDate.setTime(toD);
            updateActions();
        }
        if (requestCode == 153 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String actionId = data.getStringExtra("com.quaritra.compliance.android.intent.extra.RESULT_ACTION_ID");
                // A missing status reads as 1, so the transition dialog is offered only when the
                // editor explicitly returns status 2 along with a non-empty action id.
                long status = data.getLongExtra("com.quaritra.compliance.android.intent.extra.RESULT_ACTION_STATUS", 1L);
                if (status == 2L && !Strings.isNullOrEmpty(actionId)) {
                    Action action = ActionHelper.getInstance().queryForId(actionId);
                    if (action != null) {
                        // pick a transition, stopping at the one with icon code 2; otherwise the last one is kept
                        Map<String, ActionWorkflowTransition> transitionMap = ActionManagementProcessService.getAvailableTransitions(action, true);
                        // If no transition has icon code 2, perform ends as the value seen last in
                        // the map's iteration, and no dialog is shown when that value is null or
                        // the map is empty.
                        ActionWorkflowTransition perform = null;
                        for (String transitionId : transitionMap.keySet()) {
                            perform = transitionMap.get(transitionId);
                            if (perform != null && perform.iconCode == 2) {
                                break;
                            }
                        }

                        // show dialog
                        ActionsListItemService actionsListItemService = new ActionsListItemService(action, activity, getParentFragmentManager());
                        if (perform != null) {
                            actionsListItemService.showTransitionDialog(perform, ActionTransitionDialog.TransitionDialogMode.Perform);
                        }
                    }
                }
            }
        }
    }

    @Subscribe
    public void onActionStepChanged(ActionStepChangedEvent event)
    {
        // A changed step reruns onResume, which reloads the list through a new load task.
        if (event.isStepChanged())
        {
            onResume();
        }
    }
}
