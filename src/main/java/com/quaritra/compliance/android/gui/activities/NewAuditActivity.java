/*
 * Runs the screen where a user picks the group, auditee type, auditee, form, classes or
 * categories, dates, title, parties involved, email recipients, custom fields and GPS for a new
 * audit, then saves it. All current selections live in one shared DataBundle, which the adapters,
 * dialogs and entity helpers read and write. LoadDataInBackground seeds that bundle with
 * placeholder selections and builds adapters linked by ChainedAdapters, which refresh dependent
 * lists and call back onAdaptersUpdated to repaint the labels. The perform menu item starts
 * CreateNewAuditTask: DataStructure validates the bundle and builds the Audit on the main thread,
 * the background step stores the audit and its related rows, and the activity then finishes.
 * viewHolder and dataBundle are created in LoadDataInBackground.onPreExecute, and almost every
 * method reads them, so that step must run before anything else.
 */
package com.quaritra.compliance.android.gui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.GpsLocationProvider;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.AuditCreatedEvent;
import com.quaritra.compliance.android.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.adapters.EmailToMultiChoiceAdapter;
import com.quaritra.compliance.android.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.android.gui.adapters.PartyInvolvedMultiChoiceAdapter;
import com.quaritra.compliance.android.gui.adapters.QTemplateClassTypeAdapter;
import com.quaritra.compliance.android.gui.adapters.QTemplatesAdapter;
import com.quaritra.compliance.android.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.android.gui.adapters.UsersMultiChoiceAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.CategoryClassDialog;
import com.quaritra.compliance.android.gui.dialogs.DatePickerDialogFragment;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.android.gui.dialogs.TimePickerDialogFragment;
import com.quaritra.compliance.android.gui.dialogs.UsersMultiChoiceDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.listeners.OnDialogDismissListener;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.gui.utils.Toasts;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.services.AuditWorkflowService;
import com.quaritra.compliance.android.services.CustomFieldService;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.GpsToLambertConverter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements ChainedAdapters.OnAdaptersUpdatedListener so the adapter chain built in
 * LoadDataInBackground can call onAdaptersUpdated after any dependent list is refreshed.
 */
public class NewAuditActivity extends FragmentActivity implements ChainedAdapters.OnAdaptersUpdatedListener {
    public static final String TAG = NewAuditActivity.class.getSimpleName();

    /**
     * Intent extra keys. Builder.build writes them and readExtras, fillInfoFromExtras, the
     * set...FromExtra methods and CreateNewAuditTask read them. Group and form ids are stored as
     * longs and the auditee id as a String.
     */
    private static final String EXTRA_GROUP                     = "com.quaritra.compliance.android.intent.extra.group_id";
    private static final String EXTRA_AUDITEE                   = "com.quaritra.compliance.android.intent.extra.auditee_id";
    private static final String EXTRA_QTEMPLATE                 = "com.quaritra.compliance.android.intent.extra.qTemplate";
    private static final String EXTRA_ALLOW_MODIFY_PREFILLED    = "com.quaritra.compliance.android.intent.extra.prefilled_readonly";
    private static final String EXTRA_CREATE_AUDIT_AUTOMATICALLY    = "com.quaritra.compliance.android.intent.extra.create_automatically";
    private static final String EXTRA_FROM_FORM_RESPONSE        = "com.quaritra.compliance.android.intent.extra.from_form_response";
    private static final String EXTRA_CLASSES_CATEGORIES        = "com.quaritra.compliance.android.intent.extra.classes_categories_severities";

    /**
     * Keys of the two User lists held in dataBundle. The multi-choice adapters are built with
     * these keys, and setGroup and setAuditee replace both lists with empty ones, because the
     * users offered depend on the group and auditee.
     */
    private static final String KEY_PARTIES_INVOLVED            = "parties";
    private static final String KEY_EMAIL_TO = "emailTo";

    private LoadingProgressDialog       loadingProgressDialog;

    private GroupsAdapter               groupsAdapter;
    private AuditeeTypesAdapter         auditeeTypesAdapter;
    private SingleLineTextAdapter       auditeeAdapter;
    private QTemplatesAdapter           qTemplatesAdapter;
    private UsersMultiChoiceAdapter     partyInvolvedAdapter;
    /**
     * Header colour for a field that is filled or optional. It is read from resources in
     * LoadDataInBackground.onPreExecute, and Color.RED is used in its place to flag a missing
     * mandatory value.
     */
    public int blueTextColor;
    private UsersMultiChoiceAdapter emailToAdapter;
    /**
     * Built in LoadDataInBackground.doInBackground, so it is null until then. setGroup and
     * setAuditee check it before asking it to refresh dependent adapters.
     */
    private ChainedAdapters             chainedAdapters;
    private Company                     company;
    private Group                       group;
    /**
     * Stays null until a form is chosen. performAudit blocks creation only when this list is
     * non-null and empty, which means the chosen form has no sections.
     */
    private List<QSection>              listQTemplateSections;
    /**
     * eventDate becomes audit.startAuditDate, eventStartDate becomes audit.startDate and
     * eventDueDate becomes audit.auditDate in DataStructure.build. The pickers change these
     * Calendars in place through setDateToCalendar and setTimeToCalendar.
     */
    private Calendar                    eventDate;
    private Calendar                    eventDueDate;
    private Calendar                    eventStartDate;
    /**
     * Holds the last title produced by constructAuditTitle. onTitleTextChanged compares the edit
     * box with it to tell user typing from automatic fills.
     */
    private String                      createdTitle;
    /**
     * Scratch string used only to build header labels with an optional mandatory symbol.
     */
    private String                      text;
    /**
     * state and structure are set together in CreateNewAuditTask.onPreExecute and read in its
     * doInBackground, so both belong to one perform attempt.
     */
    private ValidationState state;
    private DataStructure               structure;
    /**
     * Shared store of the current selections: group, auditee type, auditee, form, user lists,
     * class and category lists, the built audit and the custom field answers. It is created in
     * LoadDataInBackground.onPreExecute.
     */
    private DataBundle                  dataBundle;
    private CustomNameFormatter         formatter;
    private ViewHolder                  viewHolder;

    private CustomFieldsInflater customFieldsInflater;
    private GpsLocationProvider locationProvider;
    /**
     * Custom field items that apply to every form. They are loaded once on the first refresh and
     * then copied for each later refresh.
     */
    private List<CustomFieldItem> customFieldItemsForAllAudits;
    private Menu menu;
    /**
     * Both maps are keyed by qTemplateId and stay empty until loadQTemplateCategories swaps in the
     * loaded maps on the main thread. Whether a form offers categories or classes is decided only
     * by containsKey on these maps.
     */
    private Map<Long, List<QTemplateCategory>> qTemplateCategoriesByQTemplateId = new HashMap<>();
    private Map<Long, List<QTemplateClass>> qTemplateClassesByQTemplateId = new HashMap<>();
    /**
     * Snapshot of the class/category list in the bundle. It is refreshed by
     * updateCategoryTypeValue, clearCategoryType and loadQTemplateCategories, and the mandatory
     * check in DataStructure reads it.
     */
    private List<QTemplateClassCategory> classCategories;

    /**
     * Set from the intent by readExtras. When true, setListeners attaches no row listeners and the
     * audit is created right after loading.
     */
    private boolean createAuditAutomatically = false;
    private boolean allowModifyPrefilledFields = true;
    /**
     * Cleared when a locked, prefilled auditee hides the auditee rows. onAdaptersUpdated then
     * keeps the auditee type row hidden.
     */
    private boolean auditeeRowIsVisible = true;
    /**
     * Becomes true once the user types a title that differs from the generated one. From then on,
     * no method here regenerates the title.
     */
    private boolean customTitleUsed = false;

    /**
     * Copied from the selected form in showOrHideDateRows. It decides whether picking a date is
     * followed by a time picker.
     */
    private boolean schedulingByTime = false;

    /**
     * Lets onTitleTextChanged ignore the first text change it receives.
     */
    boolean firstTimeTexChanged = true;

    /**
     * Fallback passed to getLongExtra. Getting this value back is treated as no usable id in the
     * extra.
     */
    private final long DEFAULT_HUNDRED = -100;
    /**
     * Upper bound used to trim both kinds of generated titles.
     */
    private final int MAX_CHARS_ON_AUDIT_TITLE = 200;

    /**
     * Starts the screen with no extras, so every field starts unselected and editable.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, NewAuditActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AsyncTask.execute runs onPreExecute at once on this thread, so viewHolder and dataBundle
        // exist before RefreshCustomFields is created. Both tasks use the default serial executor,
        // so custom fields load after the bundle has been seeded. The first refresh shows no
        // loader of its own because LoadDataInBackground already shows one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_audit);
        // Binds the @OnClick and @OnCheckedChanged handlers of this activity. The views themselves
        // are bound into ViewHolder later, in LoadDataInBackground.
        ButterKnife.bind(this);

        loadingProgressDialog = LoadingProgressDialog.getInstance();

        new LoadDataInBackground().execute();
        new RefreshCustomFields(false).execute();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a loader that is still showing so it does not outlive the activity.
        if (loadingProgressDialog.isLoaderShowing()) {
            loadingProgressDialog.stopLoading();
        }
    }

    /**
     * Called from LoadDataInBackground.onPreExecute after company is set. It writes the headers,
     * puts "now" in the user's time zone into all three calendars and shows the optional rows
     * enabled by company settings.
     */
    public void initViews() {

        // The mandatory symbol is prefixed only when the company setting requires the field.
        // Auditee and form headers always get it. For example, with isHideAllGroups set, the group
        // header shows the symbol followed by the custom group name.
        text = (company.isHideAllGroups ? getString(R.string.mandatorySymbol) : "") + CustomNames.GROUP.toString();
        viewHolder.groupHeader.setText(text);
        text = (company.isAuditeeTypeMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.AUDITEE_TYPE.toString();
        viewHolder.auditeeTypeHeader.setText(text);
        text = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE.toString();
        viewHolder.auditeeHeader.setText(text);
        text = getString(R.string.mandatorySymbol) + CustomNames.FORM_NAME.toString();
        viewHolder.qTemplateHeader.setText(text);
        text = (company.isAuditTitleMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.AUDIT_TITLE.toString();
        viewHolder.titleHeader.setText(text);
        viewHolder.eventDueDate.setText(CustomNames.EVENT_DUE_DATE.toString());
        viewHolder.eventDate.setText(CustomNames.EVENT_DATE.toString());

        // A GregorianCalendar built with a TimeZone holds the current time in that zone. Each
        // calendar is cloned from it because all three are later changed in place and must stay
        // independent.
        Calendar dateTime = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());

        eventDate = (Calendar) dateTime.clone();
        eventStartDate = (Calendar) dateTime.clone();
        eventDueDate = (Calendar) dateTime.clone();

        // The dates use the user's time zone pattern "MMM dd, yyyy" and the times use "H:mm". The
        // same patterns are used again when the pickers change a value.
        DateFormat simpleDateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");

        viewHolder.eventDateValue.setText(simpleDateFormat.format(eventDate.getTime()));
        viewHolder.eventStartDateValue.setText(simpleDateFormat.format(eventStartDate.getTime()));
        viewHolder.eventDueDateValue.setText(simpleDateFormat.format(eventDueDate.getTime()));
        DateFormat timeFormat = DateTimeFormatter.getUserTZDateFormat("H:mm");
        viewHolder.eventDateTimeValue.setText(timeFormat.format(eventDate.getTime()));
        viewHolder.eventStartDateTimeValue.setText(timeFormat.format(eventStartDate.getTime()));
        viewHolder.eventDueDateTimeValue.setText(timeFormat.format(eventDueDate.getTime()));

        // Only makes the title row visible. When the setting is off, the row keeps the visibility
        // set by the layout.
        if (company.isTitleVisible) {
            viewHolder.titleRow.setVisibility(View.VISIBLE);
        }

        if (company.isShowPartiesInvolved) {
            viewHolder.partyInvolvedRow.setVisibility(View.VISIBLE);
            // The dialog edits the parties list in the bundle through partyInvolvedAdapter. On
            // dismiss, the row text is rebuilt from that list.
            viewHolder.partyInvolvedRow.setOnClickListener(view -> UsersMultiChoiceDialog.show(this, partyInvolvedAdapter,
                    dialog -> showUsersFromBundle(KEY_PARTIES_INVOLVED, viewHolder.partyInvolvedValue)));
        }
    }


    /**
     * Only rows that may be edited get click listeners. A row whose value came from an extra stays
     * inert unless allowModifyPrefilledFields is true. Automatic creation attaches none at all.
     */
    private void setListeners() {
        if (createAuditAutomatically) {
            return;
        }

        // && binds tighter than ||. The group row is clickable when neither a group nor an auditee
        // came in the intent, or when prefilled fields may be changed, so a prefilled auditee also
        // locks the group.
        if (!getIntent().hasExtra(EXTRA_GROUP) && !getIntent().hasExtra(EXTRA_AUDITEE) || allowModifyPrefilledFields) {
            setGroupClickListener();
        }

        if (!getIntent().hasExtra(EXTRA_AUDITEE) || allowModifyPrefilledFields) {
            setAuditeeTypeClickListener();
        }

        if (!getIntent().hasExtra(EXTRA_AUDITEE) || allowModifyPrefilledFields) {
            setAuditeeClickListener();
        }

        if (!getIntent().hasExtra(EXTRA_QTEMPLATE) || allowModifyPrefilledFields) {
            setQTemplateClickListener();
        }
        if (!getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES) || allowModifyPrefilledFields) {
            setCategoryTypeClickListener();
        }

    }

    private void setGroupClickListener() {
        // FilterDialog lists the adapter's items. Tapping one passes that item to setGroup, which
        // stores it and refreshes the dependent lists.
        viewHolder.groupRow.setOnClickListener(view -> FilterDialog.show(this, groupsAdapter,
                (parent, selectedView, position, id) -> setGroup((Group) groupsAdapter.getItem(position))));
    }

    private void setAuditeeClickListener() {
        // The chosen auditee goes through setAuditee, which also clears the party and email
        // selections.
        viewHolder.auditeeRow.setOnClickListener(view -> FilterDialog.show(this, auditeeAdapter,
                (parent, selectedView, position, id) -> setAuditee((Auditee) auditeeAdapter.getItem(position))));
    }

    private void setAuditeeTypeClickListener() {
        viewHolder.auditeeTypeRow.setOnClickListener(view -> FilterDialog.show(
                this,
                auditeeTypesAdapter,
                (parent, selectedView, position, id) -> {
                    // Stores the chosen type, then refreshes the lists that depend on it (auditees
                    // and forms, as wired in LoadDataInBackground) before updating the label. The
                    // header turns red when the company requires a type and the chosen id is -1.
                    AuditeeType auditeeType = (AuditeeType) auditeeTypesAdapter.getItem(position);
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                    chainedAdapters.updateDependentAdapters(auditeeTypesAdapter);
                    viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
                    viewHolder.auditeeTypeHeader.setTextColor(company.isAuditeeTypeMandatory && (auditeeType == null || auditeeType.auditeeTypeId == -1) ? Color.RED : blueTextColor);
                }));
    }

    @OnClick(R.id.emailToRow)
    void onEmailToClick() {
        // The email row loads the count and first page of users it can email before the dialog
        // opens.
        new LoadEmailsDataAsync().execute();
    }

    /**
     * Called in LoadDataInBackground.onPostExecute, after the adapter chain exists and after a
     * lone group has been auto-selected, so values from the intent win. Each prefilled value
     * disables its field unless modification is allowed.
     */
    public void fillInfoFromExtras() {
        if (setAuditeeFromExtra()) {
            viewHolder.auditeeValue.setEnabled(allowModifyPrefilledFields);
            if (!allowModifyPrefilledFields) {
                // A locked auditee hides both the auditee type and group rows. The group block
                // below shows the group row again, disabled, when a group was also passed.
                viewHolder.auditeeTypeRow.setVisibility(View.GONE);
                auditeeRowIsVisible = false;
                viewHolder.groupRow.setVisibility(View.GONE);
            }
        }

        if (setGroupFromExtra()) {
            viewHolder.groupValue.setEnabled(allowModifyPrefilledFields);
            if (!allowModifyPrefilledFields) {
                viewHolder.groupRow.setEnabled(allowModifyPrefilledFields);
                viewHolder.groupRow.setVisibility(View.VISIBLE);
            }
        }

        if (setQTemplateFromExtra()) {
            viewHolder.qTemplateValue.setEnabled(allowModifyPrefilledFields);
        }

        // Class and category entries from the intent were stored by readExtraClassesCategories.
        // Here only the value view is locked.
        if (getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES)) {
            viewHolder.categoryTypeValue.setEnabled(allowModifyPrefilledFields);
        }
    }

    /**
     * Returns true only when the extra is present, is not the -100 fallback and names a stored
     * form. In that case the form is applied through setQTemplate like a user pick.
     */
    private boolean setQTemplateFromExtra() {
        if (!getIntent().hasExtra(EXTRA_QTEMPLATE)) {
            return false;
        }

        long qTemplateId = getIntent().getLongExtra(EXTRA_QTEMPLATE, DEFAULT_HUNDRED);

        if (qTemplateId == DEFAULT_HUNDRED) {
            return false;
        }

        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qTemplateId);

        if (qTemplate == null) {
            return false;
        }

        setQTemplate(qTemplate);
        return true;
    }

    /**
     * Same rule as for forms: a missing extra, the -100 fallback or an unknown id leaves the group
     * unchanged and returns false.
     */
    private boolean setGroupFromExtra() {
        if (!getIntent().hasExtra(EXTRA_GROUP)) {
            return false;
        }

        long groupId = getIntent().getLongExtra(EXTRA_GROUP, DEFAULT_HUNDRED);

        if (groupId == DEFAULT_HUNDRED) {
            return false;
        }

        Group group = GroupHelper.getInstance().queryForId(groupId);

        if (group == null) {
            return false;
        }

        setGroup(group);
        return true;
    }

    /**
     * The auditee id is a String, so null or empty counts as absent instead of a numeric fallback.
     */
    private boolean setAuditeeFromExtra() {
        if (!getIntent().hasExtra(EXTRA_AUDITEE)) {
            return false;
        }

        String auditeeId = getIntent().getStringExtra(EXTRA_AUDITEE);

        if (Strings.isNullOrEmpty(auditeeId)) {
            return false;
        }

        Auditee auditee = AuditeeHelper.getInstance().queryForId(auditeeId);

        if (auditee == null) {
            return false;
        }

        setAuditee(auditee);

        return true;
    }

    private Calendar prepareInitialDateTime() {
        Calendar dateTime = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        dateTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis());

        if (!company.schedulingByTime) {
            dateTime.set(Calendar.HOUR_OF_DAY, 23);
            dateTime.set(Calendar.MINUTE, 59);
            dateTime.set(Calendar.SECOND, 59);
            dateTime.set(Calendar.MILLISECOND, 999);
        }

        return dateTime;
    }

    /**
     * A new form pick goes through setQTemplate, followed by clearCategoryType.
     */
    private void setQTemplateClickListener() {
        viewHolder.qTemplateRow.setOnClickListener(view -> FilterDialog.show(this, qTemplatesAdapter,
                (parent, selectedView, position, id) -> {
                    QTemplate qTemplate = (QTemplate) qTemplatesAdapter.getItem(position);
                    setQTemplate(qTemplate);

                    // clear category type from any selected categories from the other form
                    clearCategoryType();
                }));
    }

    // on category/type row click, show the template's categories if it has any, otherwise its classes
    private void setCategoryTypeClickListener() {
        // A form present in both maps always gets the category dialog. A form in neither map makes
        // the click do nothing.
        viewHolder.categoryTypeRow.setOnClickListener(view -> {
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

            if (qTemplateCategoriesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
                // has categories
                QTemplateCategoryHelper.putListToBundle(dataBundle, qTemplateCategoriesByQTemplateId.get(qTemplate.qTemplateId));
                // CategoryClassDialog works on the bundle. CategoryTypeUpdated refreshes the count
                // label when it closes.
                CategoryClassDialog.show(this, dataBundle, new CategoryTypeUpdated());
                // has classes
            } else if (qTemplateClassesByQTemplateId.containsKey(qTemplate.qTemplateId)){
                // Classes already in the bundle are this form's (a form change drops them), so
                // checks made earlier survive reopening the dialog.
                List<QTemplateClass> storedQTemplateClassList = QTemplateClassHelper.getListFromBundle(dataBundle);
                if (storedQTemplateClassList == null || storedQTemplateClassList.size() == 0) {
                    // class are not put to the bundle take from map
                    QTemplateClassHelper.putMapToBundle(dataBundle, qTemplateClassesByQTemplateId.get(qTemplate.qTemplateId));
                }
                // take classes from bundle
                QTemplateClassTypeAdapter qTemplateClassTypeAdapter = new QTemplateClassTypeAdapter(this, QTemplateClassHelper.getListFromBundle(dataBundle));
                showClassTypeDialog(qTemplateClassTypeAdapter, qTemplate);
            }
        });
    }

    /**
     * On OK, the class list is stored with its checks, for reopening the dialog. One class/category
     * entry per checked class is stored as well. DataStructure, the count label and the mandatory
     * check use those entries.
     */
    private void showClassTypeDialog(QTemplateClassTypeAdapter qTemplateClassTypeAdapter, QTemplate qTemplate) {
        // The list is built in code and placed in the dialog as its whole body, with a 2-pixel
        // divider in the signature background colour.
        ListView listView = new ListView(getApplicationContext());
        listView.setAdapter(qTemplateClassTypeAdapter);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.signature_background)));
        listView.setDividerHeight(2);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(listView);
        builder.setTitle(getString(R.string.selectTypes));
        builder.setPositiveButton(getString(R.string.commonOk),
                (dialog, which) -> {
                    // store selected classes obj at the bundle for the place,where categories created
                    List<QTemplateClass> qTemplateClassList = qTemplateClassTypeAdapter.getCloneQTemplateClassList();
                    QTemplateClassHelper.putMapToBundle(dataBundle, qTemplateClassList);

                    // save new instances to store selected class, so then it could be populated to Audit object
                    List<QTemplateClassCategory> qTemplateClassCategoryClassList = new ArrayList<>();
                    // Only checked classes produce entries, each holding just the class id. For
                    // example, three classes with the first and third checked store two entries.
                    // DataStructure later turns each into an AuditClassCategory.
                    for (QTemplateClass qTemplateClass: qTemplateClassList) {
                        if (qTemplateClass.isChecked()) {
                            QTemplateClassCategory newObjToStore = new QTemplateClassCategory();
                            newObjToStore.qTemplateClassId = qTemplateClass.qTemplateClassId;
                            qTemplateClassCategoryClassList.add(newObjToStore);
                        }
                    }
                    QTemplateClassCategoryHelper.putListToBundle(dataBundle, qTemplateClassCategoryClassList);

                    if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                        // Operator precedence makes this "(both maps empty) or (some class
                        // checked)" → blue. For example, a form with classes and nothing checked
                        // gives non-empty maps and an empty list, so the header turns red.
                        viewHolder.categoryTypeHeader.setTextColor(qTemplateCategoriesByQTemplateId.size() == 0 && qTemplateClassesByQTemplateId.size() == 0 || qTemplateClassCategoryClassList.size() != 0 ? blueTextColor : Color.RED);
                    }

                    updateCategoryTypeValue();
                });
        // Cancel writes nothing back to the bundle, so the stored classes and entries stay as they
        // were after the last OK.
        builder.setNeutralButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Repaints the count label after the category dialog closes, whether or not anything changed.
     */
    private class CategoryTypeUpdated implements OnDialogDismissListener {
        @Override public void onDismiss(Dialog dialog) {
            updateCategoryTypeValue();
        }
    }

    /**
     * Each form pick stores the form, shows or hides the category and date rows, reloads custom
     * fields with a loader (since fields depend on the form), may rewrite the title and loads the
     * form's sections for the check in performAudit.
     */
    private void setQTemplate(QTemplate qTemplate) {
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        viewHolder.qTemplateValue.setText(qTemplate.qTemplateName);
        showOrHideCategoryTypeRow();

        new RefreshCustomFields(true).execute();
        showOrHideDateRows();

        viewHolder.qTemplateHeader.setTextColor(qTemplate != null && qTemplate.qTemplateId > 0 ? blueTextColor  : Color.RED);

        // The title is regenerated only when the company shows titles, auto-creation is on and the
        // user has not typed a title of their own.
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed) {
            viewHolder.titleValue.setText(constructAuditTitle());
            customTitleUsed = false;
        }

        // Runs on the calling thread. performAudit later refuses a form whose section list comes
        // back empty.
        listQTemplateSections = QSectionHelper.getInstance().getByQtemplate(qTemplate.qTemplateId);
    }

    private void setGroup(Group group) {
        // The party and email lists are emptied because the users offered depend on the group.
        // Those adapters are dependents of the group adapter.
        GroupHelper.putObjectToBundle(dataBundle, group);
        dataBundle.putList(KEY_PARTIES_INVOLVED, new ArrayList<>());
        dataBundle.putList(KEY_EMAIL_TO, new ArrayList<>());

        if (null != chainedAdapters) {
            chainedAdapters.updateDependentAdapters(groupsAdapter);
        }

        viewHolder.groupValue.setText(group.groupName);
        // Red only when the company requires a group and the selection is still one of the
        // placeholder ids -1 or -2.
        viewHolder.groupHeader.setTextColor(company.isHideAllGroups && (group == null || group.groupId == -2 || group.groupId == -1) ? Color.RED : blueTextColor);
    }

    private void setAuditee(Auditee auditee) {
        // The auditee is stored first, so the dependent adapters refreshed below read the new
        // value from the bundle.
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        dataBundle.putList(KEY_PARTIES_INVOLVED, new ArrayList<>());
        dataBundle.putList(KEY_EMAIL_TO, new ArrayList<>());

        if (null != chainedAdapters) {
            chainedAdapters.updateDependentAdapters(auditeeAdapter);
        }

        viewHolder.auditeeValue.setText(auditee.auditeeName);
        viewHolder.auditeeHeader.setTextColor(auditee != null && auditee.auditeeId != null ? blueTextColor : Color.RED);
    }

    @OnClick(R.id.eventDueDateValue)
    void onDueDateClick() {
        // Opens a date picker seeded from eventDueDate. After a date is set, a time picker follows
        // only when the current form schedules by time, so both parts end up in the same Calendar.
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setInitialDate(eventDueDate);
        dialogFragment.setDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            // set date
            onDueDateSet(year, monthOfYear, dayOfMonth);
            // set time
            if (schedulingByTime) {
                TimePickerDialogFragment dialogFragmentTime = new TimePickerDialogFragment();
                dialogFragmentTime.setInitialTime(eventDueDate);
                dialogFragmentTime.setOnTimeSetListener((view1, hourOfDay, minute) -> onDueDateTimeSet(hourOfDay, minute));
                dialogFragmentTime.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    @OnClick(R.id.eventStartDateValue)
    void onStartDateClick() {
        // Same two-step pick as the due date, writing eventStartDate.
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setInitialDate(eventStartDate);
        dialogFragment.setDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            // set date
            onStartDateSet(year, monthOfYear, dayOfMonth);
            // set time
            if (schedulingByTime) {
                TimePickerDialogFragment dialogFragmentTime = new TimePickerDialogFragment();
                dialogFragmentTime.setInitialTime(eventStartDate);
                dialogFragmentTime.setOnTimeSetListener((view1, hourOfDay, minute) -> onEventStartDateTimeSet(hourOfDay, minute));
                dialogFragmentTime.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    @OnClick(R.id.eventDateValue)
    void onEventDateClick() {
        // Same two-step pick as the due date, writing eventDate.
        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();
        dialogFragment.setInitialDate(eventDate);
        dialogFragment.setDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
            // set date
            onEventDateSet(year, monthOfYear, dayOfMonth);
            // set time
            if (schedulingByTime) {
                TimePickerDialogFragment dialogFragmentTime = new TimePickerDialogFragment();
                dialogFragmentTime.setInitialTime(eventDate);
                dialogFragmentTime.setOnTimeSetListener((TimePicker view1, int hourOfDay, int minute) -> onEventDateTimeSet(hourOfDay, minute));
                dialogFragmentTime.show(getSupportFragmentManager(), "time_picker_dialog");
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "date_picker_dialog");
    }

    /**
     * Changes only the date fields of eventDate and keeps its time. The title follows this date
     * only when the form has no due date, matching the order of preference in constructAuditTitle.
     */
    private void onEventDateSet(int year, int monthOfYear, int dayOfMonth) {
        eventDate = setDateToCalendar(eventDate, year, monthOfYear, dayOfMonth);

        DateFormat simpleDateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventDateValue.setText(simpleDateFormat.format(eventDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2 && !qTemplate.isAuditDueDateEnabled) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventDate));
        }
    }

    /**
     * The title follows the start date only when the form enables neither the event date nor the
     * due date.
     */
    private void onStartDateSet(int year, int monthOfYear, int dayOfMonth) {
        eventStartDate = setDateToCalendar(eventStartDate, year, monthOfYear, dayOfMonth);

        DateFormat simpleDateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventStartDateValue.setText(simpleDateFormat.format(eventStartDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2 && !qTemplate.isAuditStartDateEnabled && !qTemplate.isAuditDueDateEnabled) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventStartDate));
        }
    }

    /**
     * The due date drives the title whenever the auto-title conditions hold, since
     * constructAuditTitle prefers it over the other two dates.
     */
    private void onDueDateSet(int year, int monthOfYear, int dayOfMonth) {
        eventDueDate = setDateToCalendar(eventDueDate, year, monthOfYear, dayOfMonth);

        DateFormat simpleDateFormat = DateTimeFormatter.getUserTZDateFormat("MMM dd, yyyy");
        viewHolder.eventDueDateValue.setText(simpleDateFormat.format(eventDueDate.getTime()));

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed &&
                qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2) {
            viewHolder.titleValue.setText(constructAuditTitle(qTemplate, eventDueDate));
        }
    }

    @OnClick(R.id.eventDueDateTimeValue)
    void onDueDateTimeClick() {
        // Direct taps on a time value open only the time picker. The date stays as it is.
        TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
        dialogFragment.setInitialTime(eventDueDate);
        dialogFragment.setOnTimeSetListener((view, hourOfDay, minute) -> onDueDateTimeSet(hourOfDay, minute));
        dialogFragment.show(getSupportFragmentManager(), "time_picker_dialog");
    }

    @OnClick(R.id.eventDateTimeValue)
    void onEventDateTimeClick() {
        TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
        dialogFragment.setInitialTime(eventDate);
        dialogFragment.setOnTimeSetListener((view, hourOfDay, minute) -> onEventDateTimeSet(hourOfDay, minute));
        dialogFragment.show(getSupportFragmentManager(), "time_picker_dialog");
    }

    @OnClick(R.id.eventStartDateTimeValue)
    void onStartDateTimeClick() {
        TimePickerDialogFragment dialogFragment = new TimePickerDialogFragment();
        dialogFragment.setInitialTime(eventStartDate);
        dialogFragment.setOnTimeSetListener((view, hourOfDay, minute) -> onEventStartDateTimeSet(hourOfDay, minute));
        dialogFragment.show(getSupportFragmentManager(), "time_picker_dialog");
    }


    /**
     * Seconds are reset to zero. For example, picking 14:05 on a calendar at 09:30:47 gives
     * 14:05:00, and the milliseconds are left untouched.
     */
    private void onDueDateTimeSet(int hourOfDay, int minute) {
        eventDueDate = setTimeToCalendar(eventDueDate, hourOfDay, minute);
        viewHolder.eventDueDateTimeValue.setText(DateTimeFormatter.getUserTZDateFormat("H:mm").format(eventDueDate.getTime()));
    }

    private void onEventDateTimeSet(int hourOfDay, int minute) {
        eventDate = setTimeToCalendar(eventDate, hourOfDay, minute);
        viewHolder.eventDateTimeValue.setText(DateTimeFormatter.getUserTZDateFormat("H:mm").format(eventDate.getTime()));
    }

    private void onEventStartDateTimeSet(int hourOfDay, int minute) {
        eventStartDate = setTimeToCalendar(eventStartDate, hourOfDay, minute);
        viewHolder.eventStartDateTimeValue.setText(DateTimeFormatter.getUserTZDateFormat("H:mm").format(eventStartDate.getTime()));
    }


    /**
     * Runs in LoadDataInBackground.onPreExecute before initViews and setListeners, which depend on
     * these flags. With no extras the screen is editable and nothing is created automatically.
     */
    private void readExtras() {
        allowModifyPrefilledFields = getIntent().getBooleanExtra(EXTRA_ALLOW_MODIFY_PREFILLED, true);
        createAuditAutomatically = getIntent().getBooleanExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);

        readExtraClassesCategories();
    }

    /**
     * Each entry is a JSON string parsed into a QTemplateClassCategory with Gson. A malformed
     * string makes Gson throw. A missing or empty list leaves the bundle unchanged.
     */
    private void readExtraClassesCategories() {
        if (!getIntent().hasExtra(EXTRA_CLASSES_CATEGORIES)) {
            return;
        }

        ArrayList<String> auditClassCategoriesJSONs = (ArrayList<String>) getIntent().getExtras().get(EXTRA_CLASSES_CATEGORIES);

        if (auditClassCategoriesJSONs == null || auditClassCategoriesJSONs.size() == 0) {
            return;
        }

        Gson gson = new Gson();

        List<QTemplateClassCategory> auditClassCategories = new ArrayList<>();

        for (String auditClassCategoryJSON : auditClassCategoriesJSONs) {
            QTemplateClassCategory qTemplateClassCategory = gson.fromJson(auditClassCategoryJSON, QTemplateClassCategory.class);
            auditClassCategories.add(qTemplateClassCategory);
        }

        // Stored under the same key the dialogs use, so prefilled entries count toward the
        // mandatory check and the saved class/category rows.
        QTemplateClassCategoryHelper.putListToBundle(dataBundle, auditClassCategories);

        updateCategoryTypeValue();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_audit_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.perform:
                // Disabled before work starts so a second tap cannot start another task.
                // performAudit's early return or hideProgressBar(true) enables it again.
                item.setEnabled(false);
                performAudit();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the adapter chain after each refresh. It repaints every selection label from the
     * bundle and stops the loader started in LoadDataInBackground.onPreExecute or
     * LoadEmailsDataAsync.
     */
    @Override
    public void onAdaptersUpdated() {
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        viewHolder.groupValue.setText(group.groupName);

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        // A missing auditee or form shows the "select" prompt with the custom field name.
        viewHolder.auditeeValue.setText(auditee == null ? formatter.format(R.string.select, CustomNames.AUDITEE) : auditee.auditeeName);

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        viewHolder.qTemplateValue.setText(qTemplate == null ? formatter.format(R.string.select, CustomNames.FORM_NAME) : qTemplate.qTemplateName);

        if (CmoApplication.getInstance().getCompany().isShowAuditeeType) {
            List<AuditeeType> auditeeTypes = AuditeeTypeHelper.getListFromBundle(dataBundle);
            // The type row shows only when the company shows types, the auditee rows were not
            // hidden by a locked auditee and the bundle holds at least one type to pick from.
            if (auditeeRowIsVisible && auditeeTypes.size() != 0) {

                AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);

                viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
                viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
            } else {
                viewHolder.auditeeTypeRow.setVisibility(View.GONE);
            }
        } else {
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }

        showOrHideCategoryTypeRow();

        // The title may change here because a refresh can change the selected group or form.
        if (company.isTitleVisible && company.autoCreateAuditTitle && !customTitleUsed) {
            viewHolder.titleValue.setText(constructAuditTitle());
            customTitleUsed = false;
        }

        showUsersFromBundle(KEY_EMAIL_TO, viewHolder.emailToValue);
        showUsersFromBundle(KEY_PARTIES_INVOLVED, viewHolder.partyInvolvedValue);

        loadingProgressDialog.stopLoading();
    }


    /**
     * Both maps are queried on the background executor, then assigned on the main thread, so the
     * fields and views are only touched there. The row is re-evaluated because a form may have
     * been chosen before the maps arrived.
     */
    private void loadQTemplateCategories() {
        ListeningExecutorService executorService = CmoApplication.getInstance().getBackgroundExecutor();

        ListenableFuture<?> qTemplateClassListenableFutureFuture = executorService.submit(() -> {
            Map<Long, List<QTemplateCategory>> loadedCategories = QTemplateCategoryHelper.getInstance().getQTemplateCategoriesByQTemplateId();
            Map<Long, List<QTemplateClass>> loadedClasses = QTemplateClassHelper.getInstance().getQTemplateClassesByQTemplateId();
            CmoApplication.getInstance().getMainThreadExecutor().execute(() -> {
                qTemplateCategoriesByQTemplateId = loadedCategories;
                qTemplateClassesByQTemplateId = loadedClasses;
                classCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);
                showOrHideCategoryTypeRow();
            });
        });
        qTemplateClassListenableFutureFuture.addListener(() -> {
            CmoApplication.getInstance().getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                }
            });
        }, executorService);
    }


    /**
     * Builds "<form name> <date>" with the date in ddMMMyyyy. When that exceeds 200 characters,
     * the name is cut and "..." inserted. For example, with a 9-character date part, a
     * 250-character name is cut to 188 characters and the result is 188 + 3 + 9 = 200.
     */
    private String createAuditTitleBasedOnQTemplate(QTemplate qTemplate, Calendar date) {
        DateFormat simpleDateFormat = DateTimeFormatter.getUserTZDateFormat("ddMMMyyyy");
        String auditName = qTemplate.qTemplateName + " " + simpleDateFormat.format(date.getTime());

        if (auditName.length() > MAX_CHARS_ON_AUDIT_TITLE) {
            auditName = qTemplate.qTemplateName.substring(0, MAX_CHARS_ON_AUDIT_TITLE - simpleDateFormat.format(date.getTime()).length() - 3)
                    + "..." + simpleDateFormat.format(date.getTime());
        }

        return auditName;
    }

    /**
     * Returns null when no real group is selected, otherwise the group name cut to its first 200
     * characters.
     */
    private String createAuditTitleBasedOnGroup() {
        String text = null;
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        if (group != null && group.groupId != -2 && group.groupId != -1) {
            text = group.groupName;

            if (text.length() > MAX_CHARS_ON_AUDIT_TITLE) {
                text = text.substring(0, MAX_CHARS_ON_AUDIT_TITLE);
            }
        }
        return text;
    }

    /**
     * Used by the date setters, which pass the date that was just picked. It also records the
     * result in createdTitle.
     */
    private String constructAuditTitle(QTemplate qTemplate, Calendar calendar) {
        if (qTemplate.eventTitleBasedOnGroup) {
            createdTitle = createAuditTitleBasedOnGroup();
        } else {
            createdTitle = createAuditTitleBasedOnQTemplate(qTemplate, calendar);
        }

        return createdTitle;
    }

    /**
     * Returns null while the form is still a placeholder (-1 or -2). Otherwise the date is the due
     * date, then the start date, then the event date, whichever the form enables first in that
     * order.
     */
    private String constructAuditTitle() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (qTemplate != null && qTemplate.qTemplateId != -1 && qTemplate.qTemplateId != -2) {
            if (qTemplate.eventTitleBasedOnGroup) {
                createdTitle = createAuditTitleBasedOnGroup();
            } else {
                // Used unchanged, meaning the current time, when the form enables none of the
                // three dates.
                Calendar calendar = new GregorianCalendar();

                if (qTemplate.isAuditDueDateEnabled && eventDueDate != null) {
                    calendar = eventDueDate;
                } else if (qTemplate.isStartDateEnabled && eventStartDate != null) {
                    calendar = eventStartDate;
                } else if (qTemplate.isAuditStartDateEnabled && eventDate != null) {
                    calendar = eventDate;
                }

                createdTitle = createAuditTitleBasedOnQTemplate(qTemplate, calendar);
            }

            return createdTitle;
        }

        return null;
    }

    /**
     * Hides the row for a missing or placeholder form or for a form not shown on the workflow
     * dashboard. Categories take precedence over classes, and the header reads "category/type" or
     * just "type". A form present in neither map leaves the row's visibility unchanged.
     */
    final void showOrHideCategoryTypeRow() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (qTemplate == null || qTemplate.qTemplateId == -1) {
            viewHolder.categoryTypeRow.setVisibility(View.GONE);
            return;
        }

        if (qTemplate.isShowTypeCategoryOnWorkflowDashboard) {
            if (qTemplateCategoriesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
                viewHolder.categoryTypeRow.setVisibility(View.VISIBLE);
                if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                    text = getString(R.string.mandatorySymbol) + getString(R.string.newAuditScreenCategoryType);
                    viewHolder.categoryTypeHeader.setText(text);
                } else {
                    viewHolder.categoryTypeHeader.setText(getString(R.string.newAuditScreenCategoryType));
                }

                updateCategoryTypeValue();

            } else if (qTemplateClassesByQTemplateId.containsKey(qTemplate.qTemplateId)) {
                viewHolder.categoryTypeRow.setVisibility(View.VISIBLE);
                if (qTemplate.isClassMandatory) {
                    text = getString(R.string.mandatorySymbol) + getString(R.string.newAuditScreenType);
                    viewHolder.categoryTypeHeader.setText(text);
                } else {
                    viewHolder.categoryTypeHeader.setText(getString(R.string.newAuditScreenType));
                }
                updateCategoryTypeValue();
            }
        } else {
            viewHolder.categoryTypeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Each date row follows its form flag, and its time view is shown only when the form schedules
     * by time. A missing or placeholder form hides all six views.
     */
    private void showOrHideDateRows() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        if (qTemplate == null || qTemplate.qTemplateId == -1) {
            viewHolder.eventDateRow.setVisibility(View.GONE);
            viewHolder.eventDueDateRow.setVisibility(View.GONE);
            viewHolder.eventStartDateRow.setVisibility(View.GONE);
            viewHolder.eventDateTimeValue.setVisibility(View.GONE);
            viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
            viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
            return;
        }

        // Saved here so the date click handlers know whether to open a time picker after the date.
        schedulingByTime = qTemplate.schedulingByTime;

        if (qTemplate.isAuditStartDateEnabled && schedulingByTime) {
            viewHolder.eventDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventDateTimeValue.setVisibility(View.VISIBLE);
        } else if (qTemplate.isAuditStartDateEnabled && !schedulingByTime) {
            viewHolder.eventDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventDateTimeValue.setVisibility(View.GONE);
        } else {
            viewHolder.eventDateRow.setVisibility(View.GONE);
            viewHolder.eventDateTimeValue.setVisibility(View.GONE);
        }

        if (qTemplate.isStartDateEnabled && schedulingByTime) {
            viewHolder.eventStartDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventStartDateTimeValue.setVisibility(View.VISIBLE);
        } else if (qTemplate.isStartDateEnabled && !schedulingByTime) {
            viewHolder.eventStartDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
        } else {
            viewHolder.eventStartDateRow.setVisibility(View.GONE);
            viewHolder.eventStartDateTimeValue.setVisibility(View.GONE);
        }

        if (qTemplate.isAuditDueDateEnabled && schedulingByTime) {
            viewHolder.eventDueDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventDueDateTimeValue.setVisibility(View.VISIBLE);
        } else if (qTemplate.isAuditDueDateEnabled && !schedulingByTime) {
            viewHolder.eventDueDateRow.setVisibility(View.VISIBLE);
            viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
        } else {
            viewHolder.eventDueDateRow.setVisibility(View.GONE);
            viewHolder.eventDueDateTimeValue.setVisibility(View.GONE);
        }
    }

    /**
     * Parties are shown with User.toString and email recipients with getNameOrEmail, joined by ",
     * ". A null or empty list shows the "select users" prompt. A key other than these two leaves
     * the text unchanged.
     */
    private void showUsersFromBundle(String extraName, TextView textView) {
        List<User> users = dataBundle.getList(extraName);
        if (users != null && users.size() != 0) {
            Iterator<User> iterator = users.iterator();
            if (extraName.equals(KEY_PARTIES_INVOLVED)) {
                StringBuilder userText = new StringBuilder();
                userText.append(iterator.next().toString());
                while (iterator.hasNext()) {
                    userText.append(", ");
                    userText.append(iterator.next().toString());
                }
                textView.setText(userText.toString());
            } else if ((extraName.equals(KEY_EMAIL_TO))){
                StringBuilder userText = getNameOrEmail(iterator.next());
                while (iterator.hasNext()) {
                    User currentUser = iterator.next();
                    userText.append(", ");
                    userText.append(getNameOrEmail(currentUser));
                }
                textView.setText(userText);
            }
        } else {
            textView.setText(R.string.newAuditScreenSelectUsers);
        }
    }

    /**
     * Prefers "first last", then first only, then last only, then the email. A single space counts
     * as missing, so first "A" with last " " gives "A", and both blank give the email.
     */
    public StringBuilder getNameOrEmail(User currentUser) {
        StringBuilder user;
        if (!Strings.isNullOrEmpty(currentUser.firstName) && !currentUser.firstName.equals(" ")) {
            if (!Strings.isNullOrEmpty(currentUser.lastName) && !currentUser.lastName.equals(" ")) {
                user = new StringBuilder();
                user.append(currentUser.firstName);
                user.append(" ");
                user.append(currentUser.lastName);
            } else {
                user = new StringBuilder();
                user.append(currentUser.firstName);
            }
        } else if (!Strings.isNullOrEmpty(currentUser.lastName) && !currentUser.lastName.equals(" ")) {
            user = new StringBuilder();
            user.append(currentUser.lastName);
        } else {
            user = new StringBuilder();
            user.append(currentUser.email);
        }
        return user;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null section list (no form loaded yet) passes through to validation. Only a loaded empty
     * list stops here and re-enables the perform item.
     */
    private void performAudit() {
        if (listQTemplateSections != null && listQTemplateSections.size() == 0) {
            Toasts.showToastShort(getApplicationContext(), R.string.message_no_sections);
            if (menu != null) {
                Activities.setMenuItemEnabled(menu, R.id.perform, true);
            }
            return;
        }
        // Runs on the application's background executor instead of the default AsyncTask executor.
        new CreateNewAuditTask().executeOnExecutor(CmoApplication.getInstance().getBackgroundExecutor(), new Void[0]);
    }

    // the first change comes from filling the title initially and is not counted as a user edit
    void onTitleTextChanged(CharSequence text) {
        // Once customTitleUsed is set, no method here clears it, so automatic titles stop for the
        // rest of the screen's life.
        if (firstTimeTexChanged) {
            firstTimeTexChanged = false;
        } else {
            if (createdTitle != null && !createdTitle.contentEquals(text)) {
                customTitleUsed = true;
            }
        }
    }

    /**
     * onPreExecute validates and builds on the main thread because DataStructure reads views and
     * paints headers. doInBackground writes to the database only on SUCCESS. onPostExecute reports
     * the outcome and unlocks the screen.
     */
    private class CreateNewAuditTask extends AsyncTask<Void, Void, ValidationState> {

        @Override
        protected void onPreExecute() {
            hideProgressBar(false);
            structure = new DataStructure(dataBundle);
            state = structure.build();

            // FAILURE comes from build when neither status code is found. The audit is then
            // neither built nor stored.
            if (state == ValidationState.FAILURE) {
               new AlertDialogs().showWarningAlertDialog(getResources().getString(R.string.error),
                       getResources().getString(R.string.auditStatusNotFound),
                       NewAuditActivity.this, null);
            }
        }

        @Override
        protected ValidationState doInBackground(Void... params) {
            if (state == ValidationState.SUCCESS) {
                Audit audit = structure.getAudit();
                AuditHelper auditHelper = AuditHelper.getInstance();
                AuditClassCategoryHelper auditClassCategoryHelper = AuditClassCategoryHelper.getInstance();
                AuditPartyInvolvedHelper auditPartyInvolvedHelper = AuditPartyInvolvedHelper.getInstance();
                AuditCustomFieldHelper auditCustomFieldHelper = AuditCustomFieldHelper.getInstance();

                try {

                    // The audit is saved before its rows. The class/category and party rows carry
                    // the audit id copied in build.
                    auditHelper.createOrUpdate(audit);

                    if (structure.getAuditClassCategoryList() != null) {
                        for (AuditClassCategory auditClassCategory : structure.getAuditClassCategoryList()) {
                                auditClassCategoryHelper.createOrUpdate(auditClassCategory);
                        }
                    }

                    if (structure.getAuditPartyInvolvedList() != null) {
                        for (AuditPartyInvolved partyInvolved : structure.getAuditPartyInvolvedList()) {
                            auditPartyInvolvedHelper.createOrUpdate(partyInvolved);
                        }
                    }

                    // Stored custom field rows for this audit are cleared before the new ones are
                    // written.
                    AuditCustomFieldHelper.getInstance().clearByAudit(audit);
                    if (structure.getAuditCustomFieldsList() != null) {
                        for (AuditCustomField auditCustomField : structure.getAuditCustomFieldsList()) {
                            auditCustomFieldHelper.createOrUpdate(auditCustomField);
                        }
                    }

                    AuditWorkflowService auditWorkflowService = AuditWorkflowService.getInstance();
                    auditWorkflowService.createAuditWorkflow(audit);

                    // When the screen was opened from a form response, that answer gets the new
                    // audit id as its value.
                    if (getIntent().hasExtra(NewAuditActivity.EXTRA_FROM_FORM_RESPONSE)) {
                        saveToFormResponse(audit);
                    }

                } catch (IllegalStateException e) {
                    Timber.e(e, "unable to create new audit");
                    // The exception is logged and then rethrown wrapped, so it leaves the task
                    // instead of reaching onPostExecute.
                    throw new IllegalStateException("cannot create audit", e);
                }
                // The creation event is posted only after every row and the workflow are stored.
                // The activity then closes.
                CmoApplication.getInstance().getEventBus().post(new AuditCreatedEvent(audit));
                finish();
            }

            return state;
        }

        /**
         * Does nothing when the extra is empty or the answer id is not found.
         */
        private void saveToFormResponse(Audit audit) {
            String answerId = getIntent().getStringExtra(EXTRA_FROM_FORM_RESPONSE);

            if (Strings.isNullOrEmpty(answerId)) return;

            AuditAnswer auditAnswer = AuditAnswerHelper.getInstance().queryForId(answerId);

            if (auditAnswer == null) return;

            auditAnswer.setAnswerValue(audit.auditId);

            AuditAnswerHelper.getInstance().update(auditAnswer);
        }

        @Override
        protected void onPostExecute(ValidationState state) {
            // Only the mandatory-field outcome gets a toast. SUCCESS and FAILURE fall through,
            // since FAILURE already showed its dialog.
            switch (state) {
                case ADDITIONAL_MANDATORY_FIELD_NOT_FILLED:
                    showToast(getString(R.string.toastFillAllMandatoryFieldsInAdditionalInfo));
                    break;
                case MANDATORY_NOT_SELECTED:
                    showToast(getString(R.string.toastFillAllMandatoryFields));
                    break;
            }

            hideProgressBar(true);
        }

        /**
         * false shows the spinner and disables the rows, switch and perform item. true hides the
         * spinner and enables them again.
         */
        private void hideProgressBar(boolean visible) {
            viewHolder.progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);

            viewHolder.groupRow.setEnabled(visible);
            viewHolder.auditeeTypeRow.setEnabled(visible);
            viewHolder.auditeeRow.setEnabled(visible);
            viewHolder.qTemplateRow.setEnabled(visible);
            viewHolder.categoryTypeRow.setEnabled(visible);
            viewHolder.eventDateRow.setEnabled(visible);
            viewHolder.titleValue.setEnabled(visible);
            viewHolder.partyInvolvedRow.setEnabled(visible);
            viewHolder.emailToRow.setEnabled(visible);
            viewHolder.additionalInfoRow.setEnabled(visible);
            viewHolder.gps.setEnabled(visible);

            if (menu != null) {
                Activities.setMenuItemEnabled(menu, R.id.perform, visible);
            }
        }
    }


    /**
     * Fields are bound by ButterKnife.bind(viewHolder, activity) in
     * LoadDataInBackground.onPreExecute and are null before that.
     */
    class ViewHolder {
        @BindView(R.id.partiesInvolvedRow)          public LinearLayout partyInvolvedRow;
        @BindView(R.id.emailToRow)                  public LinearLayout emailToRow;
        @BindView(R.id.partiesInvolvedValue)        public TextView partyInvolvedValue;
        @BindView(R.id.emailToValue)                public TextView emailToValue;

        @BindView(R.id.groupRow)                    public LinearLayout groupRow;
        @BindView(R.id.auditeeTypeRow)              public LinearLayout auditeeTypeRow;
        @BindView(R.id.auditeeRow)                  public LinearLayout auditeeRow;
        @BindView(R.id.qTemplateRow)                public LinearLayout qTemplateRow;
        @BindView(R.id.eventDate)                   public TextView eventDate;
        @BindView(R.id.eventDateRow)                public LinearLayout eventDateRow;
        @BindView(R.id.eventStartDateRow)           public LinearLayout eventStartDateRow;
        @BindView(R.id.eventDueDate)                public TextView eventDueDate;
        @BindView(R.id.eventDueDateRow)             public LinearLayout eventDueDateRow;
        @BindView(R.id.titleRow)                    public LinearLayout titleRow;
        @BindView(R.id.additionalInfoRow)           public LinearLayout additionalInfoRow;

        @BindView(R.id.newAuditWrapper)             public ViewGroup root;
        @BindView(R.id.groupHeader)                 public TextView groupHeader;
        @BindView(R.id.groupValue)                  public TextView groupValue;
        @BindView(R.id.auditeeTypeHeader)           public TextView auditeeTypeHeader;
        @BindView(R.id.auditeeTypeValue)            public TextView auditeeTypeValue;
        @BindView(R.id.auditeeHeader)               public TextView auditeeHeader;
        @BindView(R.id.auditeeValue)                public TextView auditeeValue;
        @BindView(R.id.qTemplateHeader)             public TextView qTemplateHeader;
        @BindView(R.id.qTemplateValue)              public TextView qTemplateValue;
        @BindView(R.id.titleHeader)                 public TextView titleHeader;
        @BindView(R.id.titleValue)                  public EditText titleValue;
        @BindView(R.id.eventDateValue)              public TextView eventDateValue;
        @BindView(R.id.eventStartDateValue)         public TextView eventStartDateValue;
        @BindView(R.id.eventDueDateValue)           public TextView eventDueDateValue;
        @BindView(R.id.eventDateTimeValue)          public TextView eventDateTimeValue;
        @BindView(R.id.eventStartDateTimeValue)     public TextView eventStartDateTimeValue;
        @BindView(R.id.eventDueDateTimeValue)       public TextView eventDueDateTimeValue;

        @BindView(R.id.additionalInfoValue)         public TextView additionalInfoValue;

        @BindView(R.id.categoryTypeRow)             public LinearLayout categoryTypeRow;
        @BindView(R.id.categoryTypeHeader)          public TextView categoryTypeHeader;
        @BindView(R.id.categoryTypeValue)           public TextView categoryTypeValue;

        @BindView(R.id.gps)                         public Switch gps;
        @BindView(R.id.progressBar)                 public ProgressBar progressBar;

        public ViewHolder() {}
    }

    /**
     * The flag decides whether this refresh shows and stops its own loader. The first refresh in
     * onCreate passes false and form changes pass true.
     */
    private class RefreshCustomFields extends AsyncTask<Void, Void, List<CustomFieldItem>> {
        private boolean isShowLoader;

        RefreshCustomFields(boolean isShowLoader) {
            this.isShowLoader = isShowLoader;
        }

        @Override
        protected void onPreExecute() {
            if (isShowLoader) {
                loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading));
            }
        }

        @Override
        protected List<CustomFieldItem> doInBackground(Void... params) {
            // Created once and reused, so later refreshes place fields into the same inflater and
            // bundle.
            if (customFieldsInflater == null) {
                customFieldsInflater = new CustomFieldsInflater(viewHolder.root, NewAuditActivity.this,
                        dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
            }

            if (customFieldItemsForAllAudits == null) {
                customFieldItemsForAllAudits = CustomFieldItemHelper.getInstance().getForAllQtemplates();
            }

            // Copied so that adding form-specific items never grows the cached all-forms list.
            List<CustomFieldItem> customFieldItems = new ArrayList<>(customFieldItemsForAllAudits);

            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            // Form-specific fields are added only for a form with a unique template id. The
            // placeholder form adds none.
            if (qTemplate != null && qTemplate.uniqueTemplateId != null) {
                customFieldItems.addAll(
                        CustomFieldItemHelper.getInstance().getByUniqueQTemplateId(qTemplate.uniqueTemplateId));
            }

            Collections.sort(customFieldItems, CustomFieldService.customFieldItemComparator);

            return customFieldItems;
        }

        @Override
        protected void onPostExecute(List<CustomFieldItem> customFieldItems) {
            // Runs on the main thread, where the sorted items are placed into the layout.
            customFieldsInflater.placeCustomFields(customFieldItems);
            if (isShowLoader){
                loadingProgressDialog.stopLoading();
            }
        }
    }

    /**
     * Built fresh for each perform attempt from the bundle. build returns a ValidationState, and
     * on SUCCESS the getters hold the audit and the rows to store.
     */
    private class DataStructure {
        private Audit audit;
        private AuditeeType auditeeType;
        private Auditee auditee;
        private QTemplate qTemplate;
        private List<AuditPartyInvolved> auditPartyInvolvedList;
        private List<AuditClassCategory> auditClassCategoryList;
        private List<AuditCustomField> auditCustomFieldsList;

        /**
         * Writes the activity's group field, not a field of this class. Validation and build read
         * that field. The rows come from the class/category list, which both dialogs fill with the
         * picked rows only. The class map in the bundle holds the classes offered, not the picked.
         */
        DataStructure(DataBundle bundle) {
            NewAuditActivity.this.group = GroupHelper.getObjectFromBundle(bundle);
            this.auditeeType = AuditeeTypeHelper.getObjectFromBundle(bundle);
            this.auditee = AuditeeHelper.getObjectFromBundle(bundle);
            this.qTemplate = QTemplateHelper.getObjectFromBundle(bundle);
            List<QTemplateClassCategory> qTemplateClassCategoryList = QTemplateClassCategoryHelper.getListFromBundle(bundle);
            if (qTemplateClassCategoryList != null) {
                auditClassCategoryList = new ArrayList<>(qTemplateClassCategoryList.size());
                for (QTemplateClassCategory qTemplateClassCategory: qTemplateClassCategoryList) {
                    AuditClassCategory auditClassCategory = new AuditClassCategory();
                    // A class id of -1 and a category id of 0 are stored as null. For example, an
                    // entry from the class dialog that carries only a class id ends up with a null
                    // category.
                    if (qTemplateClassCategory.qTemplateClassId == -1) {
                        auditClassCategory.qTemplateClassId = null;
                    } else {
                        auditClassCategory.qTemplateClassId = qTemplateClassCategory.qTemplateClassId;
                    }
                    if (qTemplateClassCategory.qTemplateCategoryId == 0) {
                        auditClassCategory.qTemplateCategoryId = null;
                    } else {
                        auditClassCategory.qTemplateCategoryId = qTemplateClassCategory.qTemplateCategoryId;
                    }
                    auditClassCategory.severityId = qTemplateClassCategory.severityId;
                    auditClassCategoryList.add(auditClassCategory);
                }
            }
        }

        public ValidationState build() {
            ValidationState valid = isValid();
            if (valid == ValidationState.SUCCESS) {
                Date date = new Date();
                ApplicationSettings applicationSettings = ApplicationSettings.getInstance(NewAuditActivity.this);
                User appUser = CmoApplication.getInstance().getLoggedInUser();
                List<User> partyInvolvedUsers = NewAuditActivity.this.dataBundle.getList(KEY_PARTIES_INVOLVED);
                // In reporter mode the first party involved, if any, becomes both creator and
                // auditor. Iterables.getFirst returns the logged-in user for an empty list, so
                // that user is used then.
                User createdByUser =
                        applicationSettings.isInvolvedPartIsReporter() && Iterables.getFirst(partyInvolvedUsers, appUser) != null
                        ? Iterables.getFirst(partyInvolvedUsers, appUser)
                        : appUser;
                audit = new Audit();
                audit.companyId = company.companyId;
                audit.scoreCalculatorCode = company.scoreCalculatorCode;
                audit.createdByUserId = createdByUser.userId;
                audit.auditorUserId = createdByUser.userId;
                audit.availableOnHandheld = true;
                audit.syncStatusCode = SyncStatusCode.ON_MOBILE;
                audit.groupId = Constants.getSpecialValue(group.groupId);
                audit.auditeeTypeId = Constants.getSpecialValue(auditeeType.auditeeTypeId);
                audit.auditeeId = Constants.getSpecialValue(auditee.auditeeId);
                audit.qTemplateId = qTemplate.qTemplateId;
                audit.qTemplateName = qTemplate.qTemplateName;
                audit.auditName = NewAuditActivity.this.viewHolder.titleValue.getText().toString();
                // Each calendar's current instant is stored as a Date. Dates hidden for the form
                // still carry the value set in initViews.
                audit.startAuditDate = NewAuditActivity.this.eventDate.getTime();
                audit.startDate = NewAuditActivity.this.eventStartDate.getTime();
                audit.auditDate = NewAuditActivity.this.eventDueDate.getTime();
                audit.createdDateTime = date;
                audit.modifiedDateTime = date;
                audit.isBarcodeValidated = qTemplate.isBarcodeValidated;
                audit.isDefects = qTemplate.isDefects;
                audit.isIntrinsicRisk = qTemplate.isIntrinsicRisk;
                audit.isJSA = qTemplate.isJSA;
                audit.isResidualRisk = qTemplate.isResidualRisk;
                audit.isReverseAuditScore = qTemplate.isReverseAuditScore;
                audit.isTargetRisk = qTemplate.isTargetRisk;
                audit.isNew = true;
                audit.riskAssessment = qTemplate.riskAssessment;
                audit.isIncidentWithLossTypes = qTemplate.isIncidentWithLossTypes;
                audit.showMultipleQuestions = qTemplate.showMultipleQuestions;

                // Specific status
                SpecificAuditStatusHelper specificAuditStatusHelper = SpecificAuditStatusHelper.getInstance();
                // Tries one status code, then a second. If neither exists, build returns FAILURE
                // before the location, rows and custom fields are added.
                SpecificAuditStatus specificAuditStatus = specificAuditStatusHelper.getStatusByCode(4L);

                if (specificAuditStatus == null) {
                    specificAuditStatus = specificAuditStatusHelper.getStatusByCode(8L);
                }

                if (specificAuditStatus == null) {
                    return ValidationState.FAILURE;
                }

                if (specificAuditStatus != null) {
                    audit.specificStatusID = specificAuditStatus.specificAuditStatusId;
                }

                // The audit is placed in the bundle before the custom fields are derived from that
                // bundle at the end of build.
                AuditHelper.putObjectToBundle(NewAuditActivity.this.dataBundle, audit);

                // The location is used only when the provider succeeded and has a fix. The
                // provider is stopped first. The Lambert setting converts latitude and longitude,
                // while altitude is always taken from the raw location.
                if (locationProvider != null && locationProvider.isSuccess() && locationProvider.getLocation() != null) {
                    locationProvider.stop();
                    Location location = locationProvider.getLocation();
                    if (applicationSettings.isUseLambertCoordinates()) {
                        Location lambertLocation = GpsToLambertConverter.ConverterToLambert(location);
                        audit.latitude = lambertLocation.getLatitude();
                        audit.longitude = lambertLocation.getLongitude();
                    } else {
                        audit.latitude = location.getLatitude();
                        audit.longitude = location.getLongitude();
                    }
                    audit.altitude = location.getAltitude();
                    audit.showOnMap = true;
                }

                // Every class/category row gets the new audit's id and the same timestamp as the
                // audit.
                if (auditClassCategoryList != null) {
                    for (AuditClassCategory auditClassCategory : auditClassCategoryList) {
                        auditClassCategory.auditId = audit.auditId;
                        auditClassCategory.modifiedDateTime = date;
                    }
                }

                // Party rows are made only outside reporter mode. In reporter mode the list stays
                // null and the save step skips it.
                if (applicationSettings.isInvolvedPartIsReporter() == false) {
                    auditPartyInvolvedList = new ArrayList<>(partyInvolvedUsers.size());

                    for (User partyInvolved : partyInvolvedUsers) {
                        AuditPartyInvolved auditPartyInvolved = new AuditPartyInvolved();
                        auditPartyInvolved.auditId = audit.auditId;
                        auditPartyInvolved.userId = partyInvolved.userId;
                        auditPartyInvolved.modifiedDateTime = date;
                        auditPartyInvolved.createdDateTime = date;
                        auditPartyInvolvedList.add(auditPartyInvolved);
                    }
                }

                // Email addresses of the selected users are joined with ";" in list order into
                // uponCompleteEmailTo. The field stays unset when nobody was chosen.
                List emailToList = NewAuditActivity.this.dataBundle.getList(KEY_EMAIL_TO);
                if (emailToList.size() > 0) {
                    // For example, two users with emails E1 and E2 give "E1;E2".
                    Iterator emailToListIterator = emailToList.listIterator();
                    StringBuilder emails = new StringBuilder();
                    emails.append(((User) emailToListIterator.next()).email);
                    while (emailToListIterator.hasNext()) {
                        emails.append(";");
                        emails.append(((User)emailToListIterator.next()).email);
                    }
                    audit.uponCompleteEmailTo = emails.toString();
                }

                auditCustomFieldsList = CustomFieldService.getAuditCustomFields(NewAuditActivity.this.dataBundle);
            }
            return valid;
        }

        public Audit getAudit() {
            return audit;
        }

        public List<AuditClassCategory> getAuditClassCategoryList() {
            return auditClassCategoryList;
        }

        public List<AuditPartyInvolved> getAuditPartyInvolvedList() {
            return auditPartyInvolvedList;
        }

        public List<AuditCustomField> getAuditCustomFieldsList() {
            return auditCustomFieldsList;
        }

        /**
         * Checks run in a fixed order and stop at the first miss: group, visible auditee type,
         * title, auditee, real form, then classes and categories or custom fields. The group comes
         * from the activity field set in the constructor.
         */
        private boolean isMandatoryFieldAnswered() {
            String qTemplateTitle = viewHolder.titleValue.getText().toString();


            if (company.isHideAllGroups && (group == null || group.groupId == -2 || group.groupId == -1)) {
                return false;
            }

            // The auditee type is required only while its row is visible, so a hidden row never
            // blocks creation.
            if (viewHolder.auditeeTypeRow.getVisibility() == View.VISIBLE && company.isAuditeeTypeMandatory && (auditeeType == null || auditeeType.auditeeTypeId == -1)) {
                return false;
            }


            if (company.isAuditTitleMandatory) {
                if ( qTemplateTitle == null || qTemplateTitle.isEmpty() ) {
                    return false;
                }
            }

            if(auditee == null) {
                return false;
            }

            if (qTemplate == null || qTemplate.qTemplateId <= 0) {
                return false;
            }

            // This branch applies when the form requires a category or class and shows them on the
            // dashboard. Mandatory custom fields are checked only in the else branch.
            if ((qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) && qTemplate.isShowTypeCategoryOnWorkflowDashboard) {
                // These maps hold entries for every form. If any form has categories or classes,
                // at least one entry must be selected. For example, an empty classCategories list
                // returns false here.
                if (qTemplateCategoriesByQTemplateId.size() != 0 || qTemplateClassesByQTemplateId.size() != 0) {
                    if (classCategories == null || classCategories.size() == 0) {
                        return false;
                    }
                }
            } else {
                if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Paints each header red or blue from the same rules as the check above, then asks
         * CustomFieldService to flag empty mandatory custom fields.
         */
        private void markMandatoryFields() {
            if (company.isAuditTitleMandatory) {
                viewHolder.titleHeader.setTextColor(viewHolder.titleValue.getText().toString() != null && !viewHolder.titleValue.getText().toString().isEmpty() ? NewAuditActivity.this.blueTextColor : Color.RED);
            }
            viewHolder.auditeeHeader.setTextColor(auditee != null && auditee.auditeeId != null ? NewAuditActivity.this.blueTextColor : Color.RED);
            viewHolder.groupHeader.setTextColor(company.isHideAllGroups && (group == null || group.groupId == -2 || group.groupId == -1) ? Color.RED : NewAuditActivity.this.blueTextColor);

            if (qTemplate != null) {
                viewHolder.qTemplateHeader.setTextColor(qTemplate.qTemplateId <= 0 ? Color.RED : blueTextColor);

                if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory) {
                    viewHolder.categoryTypeHeader.setTextColor(qTemplateCategoriesByQTemplateId.size() == 0 && qTemplateClassesByQTemplateId.size() == 0 || classCategories != null && classCategories.size() != 0 ? NewAuditActivity.this.blueTextColor : Color.RED);
                }
            }

            viewHolder.auditeeTypeHeader.setTextColor(company.isAuditeeTypeMandatory && (auditeeType == null || auditeeType.auditeeTypeId == -1) ? Color.RED : NewAuditActivity.this.blueTextColor);

            CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
        }

        /**
         * Colours are repainted only when a mandatory value is missing. A valid screen keeps its
         * header colours.
         */
        private ValidationState isValid() {
            if (!isMandatoryFieldAnswered()) {
                markMandatoryFields();
                return ValidationState.MANDATORY_NOT_SELECTED;
            }

            return ValidationState.SUCCESS;
        }
    }

    /**
     * onPreExecute sets up the screen on the main thread. doInBackground seeds placeholder
     * selections and builds the adapters. onPostExecute fills the lists, applies defaults and
     * extras, and may create the audit at once.
     */
    private class LoadDataInBackground extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            // company must be set before initViews, and viewHolder and dataBundle before
            // readExtras, which writes the bundle and may update the category label.
            setTitle(getString(R.string.newAuditScreenName, CustomNames.FORM_NAME.toString()));
            loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading));
            company = CmoApplication.getInstance().getCompany();

            CmoApplication application = CmoApplication.getInstance();
            NewAuditActivity.this.company = application.getCompany();
            NewAuditActivity.this.blueTextColor = application.getBaseContext().getResources().getColor(R.color.text_highlighted);

            viewHolder = new ViewHolder();
            ButterKnife.bind(viewHolder, NewAuditActivity.this);
            dataBundle = new DataBundle();
            readExtras();
            initViews();
            setListeners();
            // The class and category maps start loading here, in parallel with the rest of the
            // setup.
            loadQTemplateCategories();

            formatter = new CustomNameFormatter(getResources());
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Placeholder selections with ids -1 (group and form), -2 (auditee type) and a fixed
            // auditee id string. Checks elsewhere treat these ids as "nothing selected".
            Group group = new Group();
            group.groupId = -1;

            GroupHelper.putObjectToBundle(dataBundle, group);

            AuditeeType auditeeType = new AuditeeType();
            auditeeType.auditeeTypeId = -2;
            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);

            Auditee auditee = new Auditee();
            auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);


            QTemplate qTemplate = new QTemplate();
            qTemplate.qTemplateId = -1;
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);

            // The logged-in user is placed in the bundle alongside the selections.
            UserHelper.putObjectToBundle(dataBundle, CmoApplication.getInstance().getLoggedInUser());

            groupsAdapter = new GroupsAdapter(NewAuditActivity.this, dataBundle);
            auditeeTypesAdapter = new AuditeeTypesAdapter(NewAuditActivity.this, dataBundle);
            auditeeAdapter = new SingleLineTextAdapter(NewAuditActivity.this, dataBundle, new AuditeeUpdater());

            qTemplatesAdapter = new QTemplatesAdapter(NewAuditActivity.this, dataBundle);
            partyInvolvedAdapter = new PartyInvolvedMultiChoiceAdapter(NewAuditActivity.this,
                    dataBundle, KEY_PARTIES_INVOLVED);
            emailToAdapter = new EmailToMultiChoiceAdapter(NewAuditActivity.this, dataBundle, KEY_EMAIL_TO);

            // All four pick lists use the platform's single-line row layout.
            groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
            auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
            auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);
            qTemplatesAdapter.setResourceId(android.R.layout.simple_list_item_1);

            // Group and auditee type are the main lists. A change to a list refreshes every list
            // registered as its dependent: auditees follow group and type, types follow group and
            // auditee, forms follow all three, and the party and email lists follow group and
            // auditee. The activity receives the callback after each refresh.
            chainedAdapters = new ChainedAdapters.Builder()
                    .addMainAdapter(groupsAdapter)
                    .addMainAdapter(auditeeTypesAdapter)
                    .addDependentAdapter(auditeeAdapter, groupsAdapter)
                    .addDependentAdapter(auditeeAdapter, auditeeTypesAdapter)
                    .addDependentAdapter(auditeeTypesAdapter, groupsAdapter)
                    .addDependentAdapter(auditeeTypesAdapter, auditeeAdapter)
                    .addDependentAdapter(qTemplatesAdapter, groupsAdapter)
                    .addDependentAdapter(qTemplatesAdapter, auditeeTypesAdapter)
                    .addDependentAdapter(qTemplatesAdapter, auditeeAdapter)
                    .addDependentAdapter(partyInvolvedAdapter, groupsAdapter)
                    .addDependentAdapter(partyInvolvedAdapter, auditeeAdapter)
                    .addDependentAdapter(emailToAdapter, groupsAdapter)
                    .addDependentAdapter(emailToAdapter, auditeeAdapter)
                    .setOnAdaptersUpdatedListener(NewAuditActivity.this)
                    .build();

            return null;
        }

        /**
         * When exactly one group exists it is selected automatically. This runs before
         * fillInfoFromExtras, so a group extra still overrides it.
         */
        private void checkForSingleOrgUnit() {
            List<Group> groups = GroupHelper.getInstance().queryForAll();

            if (null != groups && groups.size() == 1) {
                setGroup(groups.get(0));
            }
        }

        @Override
        protected void onPostExecute(Void o) {
            // The lists are filtered and the chain refreshed first, so the selections and extras
            // below act on loaded adapters.
            groupsAdapter.setFilter();
            auditeeTypesAdapter.setFilter();
            auditeeAdapter.update();
            chainedAdapters.updateAdapters(groupsAdapter, auditeeTypesAdapter);
            checkForSingleOrgUnit();
            fillInfoFromExtras();
            Activities.showHome(NewAuditActivity.this);
            // Automatic mode validates and creates right away. No row listeners were attached in
            // this mode.
            if (createAuditAutomatically) {
                performAudit();
            }
        }
    }

    /**
     * Fetches one more page of emailable users at the given offset for the open dialog, hands it
     * to emailToAdapter.updateUsers and hides the dialog's spinner.
     */
    private class LoadMoreEmailsDataAsync extends AsyncTask<Void, Void, ArrayList<User>> {

        private Group groupToGetUsers;
        private Auditee auditee;
        private ArrayList<User> usersList = new ArrayList<>();
        private int offset;
        private UsersMultiChoiceDialog usersMultiChoiceDialog;

        private LoadMoreEmailsDataAsync(int offset, UsersMultiChoiceDialog usersMultiChoiceDialog) {
            this.offset = offset;
            this.usersMultiChoiceDialog = usersMultiChoiceDialog;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            groupToGetUsers = GroupHelper.getObjectFromBundle(dataBundle);
            auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

            // A missing auditee or one without an id is replaced by an auditee with the same fixed
            // id string as the seeded placeholder before querying.
            if (auditee == null || Strings.isNullOrEmpty(auditee.auditeeId)) {
                auditee = new Auditee();
                auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            }
        }

        @Override
        protected ArrayList<User> doInBackground(Void... params) {
            usersList = (ArrayList<User>) UserHelper.getInstance().getEmailableUsers(offset, groupToGetUsers.groupId, auditee.auditeeId);
            return usersList;
        }

        @Override
        protected void onPostExecute(ArrayList<User> usersList) {
            emailToAdapter.updateUsers(usersList);
            usersMultiChoiceDialog.hideProgressBar();
        }
    }

    /**
     * Counts the emailable users for the current group and auditee and loads the first page at
     * offset 0, then opens the multi-choice dialog.
     */
    private class LoadEmailsDataAsync extends AsyncTask<Void, Void, Void> {

        private int totalCount = 0;
        private int offset = 0;
        private Group groupToGetUsers;
        private Auditee auditee;
        private UsersMultiChoiceDialog usersMultiChoiceDialog;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            loadingProgressDialog.showLoading(NewAuditActivity.this, getString(R.string.message_loading_data));
            groupToGetUsers = GroupHelper.getObjectFromBundle(dataBundle);
            auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

            if (auditee == null || Strings.isNullOrEmpty(auditee.auditeeId)) {
                auditee = new Auditee();
                auditee.auditeeId = "238976ce-684e-486d-afe8-2075d6ee9366";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The total is kept so the dialog's load-more callback knows when to stop asking for
            // pages.
            totalCount = (int) UserHelper.getInstance().getEmailableUsersCount(groupToGetUsers.groupId, auditee.auditeeId);
            ArrayList<User> usersList = (ArrayList<User>) UserHelper.getInstance().getEmailableUsers(offset, groupToGetUsers.groupId, auditee.auditeeId);
            emailToAdapter.setUsers(usersList);
            return null;
        }

        @Override protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loadingProgressDialog.stopLoading();
            // Closing the dialog rewrites the email row from the bundle. The second callback
            // requests another page while the total exceeds the current offset, advancing the
            // offset by 100 before each request.
            usersMultiChoiceDialog = UsersMultiChoiceDialog.show(NewAuditActivity.this, NewAuditActivity.this.emailToAdapter, (dialog) -> {
                showUsersFromBundle(KEY_EMAIL_TO, viewHolder.emailToValue);
            }, () -> {
                if (totalCount > offset) {
                    usersMultiChoiceDialog.showProgressBar();
                    offset += 100;
                    new LoadMoreEmailsDataAsync(offset, usersMultiChoiceDialog).execute();
                }
            });
        }
    }

    /**
     * Outcome of DataStructure.build. CreateNewAuditTask stores data only on SUCCESS and chooses
     * its message from the rest.
     */
    private enum ValidationState {
        SUCCESS,
        ADDITIONAL_MANDATORY_FIELD_NOT_FILLED,
        MANDATORY_NOT_SELECTED,
        FAILURE
    }

    @OnCheckedChanged(R.id.gps)
    void setOnCheckedChangedGPSListener (boolean isChecked) {
        // Turning the switch on creates a provider. Its init callback turns the switch back off.
        // Turning it off stops and drops the provider only if it had succeeded.
        if (isChecked) {
            GpsLocationProvider.OnGpsLocationProviderInitListener listener = () -> viewHolder.gps.setChecked(false);

            locationProvider = new GpsLocationProvider(NewAuditActivity.this, listener);
        } else {
            if (locationProvider != null && locationProvider.isSuccess()) {
                locationProvider.stop();
                locationProvider = null;
            }
        }
    }

    /**
     * A non-empty list shows a count label such as the plural string for 3 when three entries are
     * stored, and turns the header blue. An empty list shows the select prompt and turns the
     * header red when the form requires a category or class.
     */
    private void updateCategoryTypeValue() {
        classCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);

        if (classCategories != null && classCategories.size() != 0) {
            viewHolder.categoryTypeValue.setText(getResources().
                    getQuantityString(R.plurals.newAuditScreenSelectedNCategoryType, classCategories.size(),
                    classCategories.size()));
            viewHolder.categoryTypeHeader.setTextColor(blueTextColor);
        } else {
            viewHolder.categoryTypeValue.setText(R.string.newAuditScreenCategoryTypeSelect);
            QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            if (qTemplate.isCategoryMandatory || qTemplate.isClassMandatory ) {
                viewHolder.categoryTypeHeader.setTextColor(Color.RED);
            } else {
                viewHolder.categoryTypeHeader.setTextColor(blueTextColor);
            }
        }
    }

    /**
     * Changes the given Calendar in place and returns it, keeping its time of day. The month is
     * zero-based, as Calendar and the date picker both use it.
     */
    private Calendar setDateToCalendar(Calendar calendar, int year, int month, int day) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        return calendar;
    }

    private Calendar setTimeToCalendar(Calendar calendar, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * The three request codes go to the location provider only while one exists. Every other
     * result goes to the default handling.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (locationProvider != null &&
                (requestCode == 201
                        || requestCode == 203
                        || requestCode == 202)) {
            locationProvider.onRequestPermissionResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Empties classCategories and resets the label only when something was selected. The class list
     * in the bundle is dropped, so the class dialog offers the new form's classes.
     */
    private void clearCategoryType() {
        QTemplateClassHelper.putMapToBundle(dataBundle, new ArrayList<>());
        classCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);

        if (classCategories != null && classCategories.size() != 0) {
            classCategories.clear();
            viewHolder.categoryTypeValue.setText(R.string.newAuditScreenCategoryTypeSelect);
        }
    }

    /**
     * Used by other screens to open this one with values filled in. Only the values that were set
     * become extras, and unset ones leave the activity's defaults.
     */
    public static class Builder {

        private Long groupId;
        private String auditeeId;
        private Long qTemplate;
        private Integer formResponseTransitionCode;
        private String fromFormResponse;
        private ArrayList<String> auditClassCategoryJSONs;

        public Builder() {}

        public Intent build(Context context) {
            // A missing context fails at once with a NullPointerException.
            if (context == null) {
                throw new NullPointerException("specify context");
            }

            Intent intent = new Intent(context, NewAuditActivity.class);

            if (auditeeId != null) {
                intent.putExtra(EXTRA_AUDITEE, auditeeId);
            }

            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP, groupId);
            }

            if (qTemplate != null) {
                intent.putExtra(EXTRA_QTEMPLATE, qTemplate);
            }

            readTransitionSettings(intent);

            if (!Strings.isNullOrEmpty(fromFormResponse)) {
                intent.putExtra(EXTRA_FROM_FORM_RESPONSE, fromFormResponse);
            }

            // Only a non-empty list is attached. readExtraClassesCategories parses each string
            // back with Gson.
            if (auditClassCategoryJSONs != null && !auditClassCategoryJSONs.isEmpty()) {
                intent.putStringArrayListExtra(EXTRA_CLASSES_CATEGORIES, auditClassCategoryJSONs);
            }

            return intent;
        }

        /**
         * Transition code 0 locks the filled fields and creates the audit automatically. 1 locks
         * them without automatic creation. Any other code leaves them editable. A null code writes
         * neither flag, so the activity's defaults (editable, manual) apply.
         */
        private void readTransitionSettings(Intent intent) {
            if (formResponseTransitionCode != null) {
                if (formResponseTransitionCode == 0) {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, false);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, true);
                } else if (formResponseTransitionCode == 1) {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, false);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);
                } else {
                    intent.putExtra(EXTRA_ALLOW_MODIFY_PREFILLED, true);
                    intent.putExtra(EXTRA_CREATE_AUDIT_AUTOMATICALLY, false);
                }
            }
        }

        public Builder setAuditeeId(String auditeeId) {
            this.auditeeId = auditeeId;
            return this;
        }

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setQTemplate(Long qTemplate) {
            this.qTemplate = qTemplate;
            return this;
        }

        public Builder setFormResponseTransitionCode(Integer formResponseTransitionCode) {
            this.formResponseTransitionCode = formResponseTransitionCode;
            return this;
        }

        /**
         * This setter and setAuditClassCategoryJSONs return void, unlike the others, so they
         * cannot be chained.
         */
        public void setFromFormResponse(String fromFormResponse) {
            this.fromFormResponse = fromFormResponse;
        }

        public void setAuditClassCategoryJSONs(ArrayList<String> auditClassCategoryJSONs) {
            this.auditClassCategoryJSONs = auditClassCategoryJSONs;
        }
    }
}
