/*
 * Lets the user pick list filters (group, auditee type, auditee, user, status and a from/to date
 * range) and hands them back to the calling fragment as activity-result extras. onCreate first
 * writes "all" defaults into two bundles, then overwrites them with whatever values the caller
 * passed in, and then copies the current selections into the on-screen labels. Each picker writes
 * the chosen object into `dataBundle`, which the list adapters are built from, and into `bundle`,
 * which becomes the result. Which rows are shown, and which status type is used, depends on the
 * type code passed by the caller.
 */
package com.quaritra.compliance.android.gui.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.ActionStatusFilter;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.ActionStatusFilterHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.adapters.ActionStatusFilterAdapter;
import com.quaritra.compliance.android.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.android.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.android.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.android.gui.adapters.SpecificAuditStatusAdapter;
import com.quaritra.compliance.android.gui.adapters.UsersAdapter;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.dialogs.RestrictedDatePickerDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.utils.DateTimeUtils;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * One click listener serves every value label and the apply button, switching on the clicked
 * view's id.
 */
public class FilterActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Bundle keys shared with the caller: the same keys are read from the launch extras and
     * written to the result extras.
     */
    public static final String GROUP = "group";
    public static final String AUDITEE_TYPE = "auditeeType";
    public static final String AUDITEE = "auditee";
    public static final String AUDIT_STATUS = "auditStatus";
    public static final String FROM_DATE = "FromDate";
    public static final String TO_DATE = "ToDate";
    public static final String USER = "user";
    public static final String STATUS_FILTER = "statusFilter";
    /**
     * Type codes passed to startActivity; they select the request code, which rows are visible and
     * which status list the status row uses.
     */
    public static final int EVENT = 0;
    public static final int ACTION = 1;
    public static final int FINDING = 2;
    /**
     * Extra key carrying the type code; onCreate falls back to -1 when it is absent, which matches
     * none of the codes.
     */
    private static final String TYPE_CODE = "TypeCode";
    private LinearLayout userRow;
    private TextView groupValue;
    private TextView auditeeTypeValue;
    private TextView auditeeValue;
    private LinearLayout statusRow;
    private TextView statusValue;
    private TextView fromDateText;
    private TextView toDateText;
    private TextView usersValue;
    private Button applyButton;

    /**
     * Status chosen for EVENT filters; null means all statuses and is written to the result as a
     * null parcelable.
     */
    private SpecificAuditStatus status;
    /**
     * Status filter chosen for ACTION filters; null means all statuses, just as for `status`.
     */
    private ActionStatusFilter statusFilter;
    /**
     * Date bounds used both for display and for checking that the from date never falls after the
     * to date.
     */
    private Calendar toDate;
    private Calendar fromDate;

    private TextView groupHeader;
    private LinearLayout auditeeTypeRow;
    private TextView auditeeTypeHeader;
    private TextView auditeeHeader;
    private TextView statusHeader;
    private TextView fromDateHeader;
    private TextView toDateHeader;
    private TextView usersHeader;

    private GroupsAdapter groupsAdapter;
    private AuditeeTypesAdapter auditeeTypesAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private UsersAdapter usersAdapter;

    /**
     * Holds the group tree and the current selections; the group, auditee type, auditee and user
     * adapters are built from it.
     */
    private DataBundle dataBundle;
    /**
     * Result extras returned on apply; every key except the two date keys is always present after
     * onCreate.
     */
    private Bundle bundle;
    /**
     * Launch extras from the caller; it also holds TYPE_CODE, which initFilterData does not read.
     */
    private Bundle filterDataBundle;
    /**
     * Read in onCreate before setDefaultValuesToBundle, because the default auditee type id
     * depends on it.
     */
    private int typeCode;
    /**
     * True while no date has been taken from the launch extras; the label then shows the generic
     * date-filter text instead of a formatted date.
     */
    private boolean resetToDate = true;
    private boolean resetFromDate = true;

    /**
     * Copies the caller's current filter bundle into the intent extras so the screen opens with
     * those selections already made.
     */
    public static void startActivity(Fragment fragment, FragmentActivity activity, int typeCode, Bundle bundle) {
        Intent intent = new Intent(activity, FilterActivity.class);
        intent.putExtras(bundle);
        intent.putExtra(TYPE_CODE, typeCode);

        // Each type code gets its own request code so the fragment can tell which filter screen
        // returned; for any other code nothing is launched.
        switch (typeCode) {
            case EVENT:
                fragment.startActivityForResult(intent, 150);
                break;
            case ACTION:
                fragment.startActivityForResult(intent, 151);
                break;
            case FINDING:
                fragment.startActivityForResult(intent, 152);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Enables the home arrow that onOptionsItemSelected handles by finishing without setting a
        // result.
        Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);

        bundle = new Bundle();
        dataBundle = new DataBundle();
        // Extras from the launching intent; initFilterData checks it for null before reading any
        // keys.
        filterDataBundle = getIntent().getExtras();

        typeCode = getIntent().getIntExtra(TYPE_CODE, -1);

        initViews();
        initListeners();
        initHeaders();
        setVisibility(typeCode);

        // Defaults are written first so that initFilterData only needs to overwrite the keys the
        // caller actually supplied; keys it omits keep their "all" value.
        setDefaultValuesToBundle();
        initFilterData();

        // Must run last, because it reads the merged selections from `dataBundle` and the status
        // and date fields to fill the labels.
        initDefaultValues();
    }

    private void initViews() {
        groupHeader = (TextView) findViewById(R.id.groupHeader);
        groupValue = (TextView) findViewById(R.id.groupValue);

        auditeeTypeRow = (LinearLayout) findViewById(R.id.auditeeTypeRow);
        auditeeTypeHeader = (TextView) findViewById(R.id.auditeeTypeHeader);
        auditeeTypeValue = (TextView) findViewById(R.id.auditeeTypeValue);

        auditeeHeader = (TextView) findViewById(R.id.auditeeHeader);
        auditeeValue = (TextView) findViewById(R.id.auditeeValue);

        statusRow = (LinearLayout) findViewById(R.id.statusRow);
        statusHeader = (TextView) findViewById(R.id.statusHeader);
        statusValue = (TextView) findViewById(R.id.statusValue);

        fromDateHeader = (TextView) findViewById(R.id.fromDateHeader);
        fromDateText = (TextView) findViewById(R.id.fromDateValue);

        toDateHeader = (TextView) findViewById(R.id.toDateHeader);
        toDateText = (TextView) findViewById(R.id.toDateValue);

        userRow = (LinearLayout) findViewById(R.id.usersRow);
        usersHeader = (TextView) findViewById(R.id.usersHeader);
        usersValue = (TextView) findViewById(R.id.usersValue);

        applyButton = (Button) findViewById(R.id.applyFilterButton);
    }

    /**
     * EVENT hides the user and auditee type rows, ACTION hides only auditee type, and FINDING
     * hides status and user; any other code leaves every row visible.
     */
    private void setVisibility(int typeCode) {
        switch (typeCode) {
            case EVENT:
                userRow.setVisibility(View.GONE);
                auditeeTypeRow.setVisibility(View.GONE);
                break;
            case ACTION:
                auditeeTypeRow.setVisibility(View.GONE);
                break;
            case FINDING:
                statusRow.setVisibility(View.GONE);
                userRow.setVisibility(View.GONE);
                break;
        }
    }

    private void initListeners() {
        groupValue.setOnClickListener(this);
        auditeeTypeValue.setOnClickListener(this);
        auditeeValue.setOnClickListener(this);
        statusValue.setOnClickListener(this);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        usersValue.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    private void initHeaders() {
        groupHeader.setText(CustomNames.GROUP.toString());
        auditeeTypeHeader.setText(CustomNames.AUDITEE_TYPE.toString());
        auditeeHeader.setText(CustomNames.AUDITEE.toString());
        statusHeader.setText(R.string.status);
        fromDateHeader.setText(R.string.commonFrom);
        toDateHeader.setText(R.string.commonTo);
        usersHeader.setText(R.string.actionsScreenFilterUser);

        // Opening bounds are far past and far future, so until the user picks a date, any picked
        // date passes the ordering checks in onClick.
        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
    }

    /**
     * Resets every selection to its "all" value in both bundles; it is used by onCreate and by the
     * clear-filter menu item, so it also has to clear the date state.
     */
    private void setDefaultValuesToBundle() {
        CustomNameFormatter formatter = new CustomNameFormatter(getApplicationContext().getResources());
        //  default group : "All Groups"
        Group group = new Group();
        group.groupId = -2L; // for 'All Groups'
        group.groupName = formatter.formatPlural(R.string.all, CustomNames.GROUP);

        // Queries every group and stores them as a tree in `dataBundle` alongside the selected
        // group.
        List<Group> groups = GroupHelper.getInstance().queryForAll();
        BushTree groupsTree = new BushTree(groups);
        GroupHelper.putBushTreeToBundle(dataBundle, groupsTree);
        GroupHelper.putObjectToBundle(dataBundle, group);
        bundle.putParcelable(GROUP, group);

        // default auditee : "All Auditees"
        Auditee auditee = new Auditee();
        auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";// for 'All Auditees'
        auditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        bundle.putParcelable(AUDITEE, auditee);

        // default auditeeType : "All Auditee Types"
        AuditeeType type = new AuditeeType();
        // The "all" sentinel id differs by type: FINDING uses -1 and EVENT or ACTION use -2, so
        // typeCode must already be set before this runs.
        if (typeCode == FINDING) {
            type.auditeeTypeId = -1L; // for 'All Items' for findings
        } else {
            type.auditeeTypeId = -2L; // for 'All Items' for events and actions
        }
        type.auditeeTypeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        AuditeeTypeHelper.putObjectToBundle(dataBundle, type);
        bundle.putParcelable(AUDITEE_TYPE, type);

        // default user : "All Users"
        User defaultUser = UsersAdapter.getDefaultUser(this);
        UserHelper.putObjectToBundle(dataBundle, defaultUser);
        bundle.putParcelable(USER, defaultUser);

        // default status : "All Statuses"
        status = null;
        bundle.putParcelable(AUDIT_STATUS, status);

        // default action status filter : "All statuses"
        statusFilter = null;
        bundle.putParcelable(STATUS_FILTER, statusFilter);

        // default To date : "Date Filter"
        resetToDate = true;
        toDate = DateTimeUtils.getFarFutureCalendarInstance();
        bundle.remove(TO_DATE);

        // default From date : "Date Filter"
        resetFromDate = true;
        fromDate = DateTimeUtils.getFarPastCalendarInstance();
        bundle.remove(FROM_DATE);
    }

    /**
     * Copies only the keys the caller supplied over the defaults, keeping `dataBundle` and
     * `bundle` in step for each object filter.
     */
    private void initFilterData() {
        if (filterDataBundle != null) {
            if (filterDataBundle.containsKey(GROUP)) {
                Group group = filterDataBundle.getParcelable(GROUP);
                GroupHelper.putObjectToBundle(dataBundle, group);
                bundle.putParcelable(GROUP, group);
            }
            if (filterDataBundle.containsKey(AUDITEE)) {
                Auditee auditee = filterDataBundle.getParcelable(AUDITEE);
                AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                bundle.putParcelable(AUDITEE, auditee);
            }
            if (filterDataBundle.containsKey(AUDITEE_TYPE)) {
                AuditeeType auditeeType = filterDataBundle.getParcelable(AUDITEE_TYPE);
                AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                bundle.putParcelable(AUDITEE_TYPE, auditeeType);
            }
            if (filterDataBundle.containsKey(USER)) {
                User user = filterDataBundle.getParcelable(USER);
                UserHelper.putObjectToBundle(dataBundle, user);
                bundle.putParcelable(USER, user);
            }
            if (filterDataBundle.containsKey(AUDIT_STATUS)) {
                status = filterDataBundle.getParcelable(AUDIT_STATUS);
                bundle.putParcelable(AUDIT_STATUS, status);
            }
            if (filterDataBundle.containsKey(STATUS_FILTER)) {
                statusFilter = filterDataBundle.getParcelable(STATUS_FILTER);
                bundle.putParcelable(STATUS_FILTER, statusFilter);
            }
            // The date arrives as epoch milliseconds and is rebuilt as a Calendar; it is stored
            // back as the same millisecond value, and the flag is cleared so the label shows the
            // formatted date.
            if (filterDataBundle.containsKey(TO_DATE)) {
                Date dateToSet = new Date(filterDataBundle.getLong(TO_DATE));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateToSet);
                toDate = calendar;
                bundle.putLong(TO_DATE, toDate.getTimeInMillis());
                resetToDate = false;
            }
            if (filterDataBundle.containsKey(FROM_DATE)) {
                Date dateToSet = new Date(filterDataBundle.getLong(FROM_DATE));
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateToSet);
                fromDate = calendar;
                bundle.putLong(FROM_DATE, fromDate.getTimeInMillis());
                resetFromDate = false;
            }
        }
    }

    /**
     * Fills each label from the merged state; for FINDING the status label is left untouched
     * because that row is hidden.
     */
    private void initDefaultValues() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        groupValue.setText(group.groupName);

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        auditeeValue.setText(auditee.auditeeName);

        AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        auditeeTypeValue.setText(auditeeType.auditeeTypeName);

        User user = UserHelper.getObjectFromBundle(dataBundle);
        // A user with a null first name is shown with the localized all-users label instead of a
        // name.
        if (user.firstName == null) {
            usersValue.setText(R.string.actionsScreenFilterAllUsers);
        } else {
            usersValue.setText(user.firstName);
        }

        // EVENT shows a SpecificAuditStatus name and ACTION shows an ActionStatusFilter name; each
        // falls back to the all-statuses text when its field is null.
        if (typeCode == EVENT) {
            if (status == null) {
                statusValue.setText(R.string.auditsScreenAllStatuses);
            } else {
                statusValue.setText(status.auditStatusName);
            }
        } else if (typeCode == ACTION) {
            if (statusFilter == null) {
                statusValue.setText(R.string.auditsScreenAllStatuses);
            } else {
                statusValue.setText(statusFilter.name);
            }
        }

        if (resetFromDate) {
            fromDateText.setText(R.string.dateFilter);
        } else {
            fromDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(fromDate.getTime()));
        }

        if (resetToDate) {
            toDateText.setText(R.string.dateFilter);
        } else {
            toDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(toDate.getTime()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter_menu, menu);
        return true;
    }

    /**
     * Home finishes without calling setResult, so the caller receives a cancelled result and keeps
     * its old filters.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // Clearing only resets this screen; the caller does not see the cleared filters until
            // apply is pressed.
            case R.id.clearFilter:
                setDefaultValuesToBundle();
                initDefaultValues();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupValue:
                // Each list picker uses the same three steps: show a loading dialog on the UI
                // thread, build and update the adapter on the app's background executor, then
                // dismiss the dialog and open the selection dialog on the UI thread.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        // The adapter field is assigned here in the background and is read only in
                        // onPostExecute, after the loading step has finished.
                        groupsAdapter = new GroupsAdapter(getApplicationContext(), dataBundle);
                        groupsAdapter.update();
                        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();

                        groupsAdapter.setFilter();
                        // Picking an item updates the group in `dataBundle`, the result bundle and
                        // the label, so the three stay consistent.
                        AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
                            Group selectedGroup = (Group) groupsAdapter.getItem(position);
                            GroupHelper.putObjectToBundle(dataBundle, selectedGroup);
                            bundle.putParcelable(GROUP, selectedGroup);
                            groupValue.setText(selectedGroup.groupName);
                        };
                        FilterDialog.show(FilterActivity.this, groupsAdapter, listener);
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.auditeeTypeValue:
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        auditeeTypesAdapter = new AuditeeTypesAdapter(getApplicationContext(), dataBundle);
                        auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        auditeeTypesAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        auditeeTypesAdapter.setFilter();
                        AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
                            AuditeeType selectedAuditeeType = (AuditeeType) auditeeTypesAdapter.getItem(position);
                            AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedAuditeeType);
                            bundle.putParcelable(AUDITEE_TYPE, selectedAuditeeType);
                            auditeeTypeValue.setText(selectedAuditeeType.auditeeTypeName);
                        };
                        FilterDialog.show(FilterActivity.this, auditeeTypesAdapter, listener);
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.auditeeValue:
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        auditeeAdapter = new SingleLineTextAdapter(getApplicationContext(), dataBundle, new AuditeeUpdater());
                        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        auditeeAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();
                        AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
                            Auditee selectedAuditee = (Auditee) auditeeAdapter.getItem(position);
                            AuditeeHelper.putObjectToBundle(dataBundle, selectedAuditee);
                            bundle.putParcelable(AUDITEE, selectedAuditee);
                            auditeeValue.setText(selectedAuditee.auditeeName);
                        };
                        FilterDialog.show(FilterActivity.this, auditeeAdapter, listener);

                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            case R.id.statusValue:
                // Status lists are loaded directly on the UI thread with no loading dialog, unlike
                // the other pickers, and only EVENT and ACTION respond to this click.
                if (typeCode == EVENT) {
                    List<SpecificAuditStatus> statuses = SpecificAuditStatusHelper.getInstance().getStatuses();
                    SpecificAuditStatusAdapter statusAdapter = new SpecificAuditStatusAdapter(getApplicationContext(), statuses);
                    statusAdapter.setResourceId(android.R.layout.simple_list_item_1);
                    AdapterView.OnItemClickListener listener = (parent, itemView, position, id) -> {
                        status = (SpecificAuditStatus) statusAdapter.getItem(position);
                        bundle.putParcelable(AUDIT_STATUS, status);
                        statusValue.setText(status.auditStatusName);
                    };
                    FilterDialog.show(this, statusAdapter, listener);
                } else if (typeCode == ACTION) {
                    List<ActionStatusFilter> statuses = ActionStatusFilterHelper.getInstance().getStatusFilters();
                    ActionStatusFilterAdapter statusAdapter = new ActionStatusFilterAdapter(getApplicationContext(), statuses);
                    statusAdapter.setResourceId(android.R.layout.simple_list_item_1);
                    AdapterView.OnItemClickListener listener = (parent, itemView, position, id) -> {
                        statusFilter = (ActionStatusFilter) statusAdapter.getItem(position);
                        bundle.putParcelable(STATUS_FILTER, statusFilter);
                        statusValue.setText(statusFilter.name);
                    };
                    FilterDialog.show(this, statusAdapter, listener);
                }
                break;
            case R.id.fromDateValue:
                // The picker always opens on today's date, not on the currently chosen from date.
                RestrictedDatePickerDialog.show(getSupportFragmentManager(), Calendar.getInstance(), (view, year, monthOfYear, dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    // The candidate keeps the current time of day, so choosing the same day as the
                    // to date can still count as later when the to date has an earlier time; a
                    // rejected pick shows a toast and changes nothing.
                    if (toDate != null && calendar.getTimeInMillis() > toDate.getTimeInMillis()) {
                        Toast.makeText(FilterActivity.this, getString(R.string.from_date_higher_than_to_date), Toast.LENGTH_LONG).show();
                    } else {
                        // set(year, month, day) changes only the date fields, so the time-of-day
                        // fields of `fromDate` keep whatever values they held before.
                        fromDate.set(year, monthOfYear, dayOfMonth);
                        fromDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(fromDate.getTime()));
                        bundle.putLong(FROM_DATE, fromDate.getTimeInMillis());
                    }
                });
                break;
            case R.id.toDateValue:
                // Mirrors the from-date handler: a to date earlier than the from date is rejected
                // with a toast, and otherwise the date is stored in `toDate`, the label and the
                // result bundle.
                RestrictedDatePickerDialog.show(getSupportFragmentManager(), Calendar.getInstance(), (DatePicker view, int year, int monthOfYear, int dayOfMonth) -> {
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    if (fromDate != null && calendar.getTimeInMillis() < fromDate.getTimeInMillis()) {
                        Toast.makeText(FilterActivity.this, getString(R.string.to_date_lower_than_from_date), Toast.LENGTH_LONG).show();
                    } else {
                        toDate.set(year, monthOfYear, dayOfMonth);
                        toDateText.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(toDate.getTime()));
                        bundle.putLong(TO_DATE, toDate.getTimeInMillis());
                    }
                });
                break;
            case R.id.usersValue:
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {
                        LoadingProgressDialog.getInstance().showLoading(FilterActivity.this, getString(R.string.message_loading_data));
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        usersAdapter = new UsersAdapter(getApplicationContext(), dataBundle);
                        usersAdapter.setResourceId(android.R.layout.simple_list_item_1);
                        usersAdapter.update();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        LoadingProgressDialog.getInstance().stopLoading();

                        AdapterView.OnItemClickListener listener = (parent, v, position, id) -> {
                            User selectedUser = (User) usersAdapter.getItem(position);
                            UserHelper.putObjectToBundle(dataBundle, selectedUser);
                            bundle.putParcelable(USER, selectedUser);
                            usersValue.setText(selectedUser.firstName);
                        };
                        FilterDialog.show(FilterActivity.this, usersAdapter, listener);
                    }
                }.executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor());
                break;
            // The result carries every object filter key plus any date the user picked in this
            // session or received at launch.
            case R.id.applyFilterButton:
                Intent intent = new Intent();
                intent.putExtras(bundle);

                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
