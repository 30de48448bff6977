/*
 * Screen for creating or editing one finding inside FindingActivity. onCreateView binds views,
 * copies shared state from the activity (the finding object, its DataBundle, chosen risk cells,
 * confidential users and custom field caches), then runs listeners, finding defaults, chained
 * adapters, row setup and custom field loading in that order, since each step reads what earlier
 * ones stored. The DataBundle carries the current group, auditee, auditee type, category, audit
 * and question between adapters, helpers and this fragment, so a selection is written both to the
 * finding and to the bundle. User edits stamp lastModifiedDateTime, which the up button compares
 * with the finding's modified date to decide whether to ask before leaving. Saving validates
 * mandatory fields, derives risk codes from the chosen matrix cells, writes confidential users and
 * custom fields, then the finding itself, and finishes the activity with the finding id as result.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingCategory;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.android.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.NCActionHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.helpers.SpecificFindingStatusHelper;
import com.quaritra.compliance.android.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.android.gui.activities.CommentsActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.android.gui.adapters.AuditeeTypesAdapter;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.adapters.FindingCategoryAdapter;
import com.quaritra.compliance.android.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.android.gui.adapters.NonComplianceAdapter;
import com.quaritra.compliance.android.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.android.gui.dialogs.BasicUsersMultiChoiceDialogFragment;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.gui.dialogs.RestrictedDatePickerDialog;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.formatters.RiskFormatter;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.quaritra.compliance.android.services.ActionManagementProcessService;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.CommentsService;
import com.quaritra.compliance.android.services.CustomFieldService;
import com.quaritra.compliance.android.services.FindingService;
import com.quaritra.compliance.android.structures.RiskMatrix;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Fragment used for Finding creation/editing. Onclick methods for secondary views are
 * implemented here.
 */

public class EditFindingFragment extends RegisteredFragment implements ChainedAdapters.OnAdaptersUpdatedListener {

    /**
     * Static, so it holds whatever the most recently created instance read from its intent;
     * readExtras sets it true when the intent lacks the finding id extra.
     */
    public static boolean isNew = false;
    /**
     * The same object the activity holds, so every edit here changes the activity's finding
     * directly and is persisted only by onSaveClicked.
     */
    public Finding finding;
    public static final String TAG = EditFindingFragment.class.getSimpleName();
    /**
     * The activity's bundle; helpers' getObjectFromBundle and putObjectToBundle read and write the
     * current selections in it.
     */
    private DataBundle dataBundle;
    /**
     * Only onAddActionClicked reads this copy; the other checks read the activity's flag directly.
     */
    private boolean isAuditFinding = false;
    /**
     * Set in onAttach; most handlers cast it to FindingActivity, so the host must be that
     * activity.
     */
    private FragmentActivity activity;
    /**
     * Null or empty means no confidential users; unchecking the confidential box sets it to null
     * and saving then removes all records for the finding.
     */
    private List<User> confidentialUsers;
    private FindingCategoryAdapter categoriesAdapter;
    private GroupsAdapter groupsAdapter;
    private SingleLineTextAdapter auditeeAdapter;
    private AuditeeTypesAdapter auditeeTypesAdapter;
    private NonComplianceAdapter templatesAdapter;
    private CustomNameFormatter formatter;
    /**
     * Stays null until the first user edit, so leaving an untouched screen never asks for
     * confirmation.
     */
    private Date lastModifiedDateTime;
    /**
     * Null means the risk was not assessed; calculateRisks then stores -1 codes for this risk
     * kind.
     */
    private RiskMatrix.CellInfo targetCell;
    private RiskMatrix.CellInfo residualCell;
    private RiskMatrix.CellInfo intrinsicCell;
    private AdapterView.OnItemSelectedListener onStatusItemClickedListener;
    private AdapterView.OnItemSelectedListener categorySelectedListener;
    private AdapterView.OnItemSelectedListener templateSelectedListener;
    private CompoundButton.OnCheckedChangeListener confidentialCheckBoxChangedListener;
    private CustomFieldsInflater customFieldsInflater;
    private View.OnClickListener confidentialBtnClickedListener;
    /**
     * Loaded once by updateCustomFields and reused on every category change, since these items do
     * not depend on the category.
     */
    private List<CustomFieldItem> customFieldItemsForAllFindings;
    /**
     * Scratch buffer reused by several setup methods for header and counter labels.
     */
    private String text;
    /**
     * Built at the end of initAdapters; the selection handlers call updateDependentAdapters on it,
     * so they need initAdapters to have run.
     */
    private ChainedAdapters chainedAdapters;
    private ViewHolder viewHolder;

    public EditFindingFragment() {
    }



    /**
     * Only creates listener objects, except for the auditee type row, whose click listener is
     * attached here directly. initAdapters, initViews and the row setup methods attach the rest,
     * so this must run before them.
     */
    private void initListeners() {
        onStatusItemClickedListener = new AdapterView.OnItemSelectedListener() {
            // A Spinner reports its initial selection once after layout; that first call stores
            // the status but does not count as a user edit.
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from FindingStatusAdapter.getItemId, which returns the status code,
                // so no lookup is needed.
                finding.statusCode = (int) id;

                if (!isFirstTime) {
                    lastModifiedDateTime = new Date();
                } else {
                    isFirstTime = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        categorySelectedListener = new AdapterView.OnItemSelectedListener() {
            // Same first-call rule as the status listener: the initial selection writes the
            // category but leaves lastModifiedDateTime untouched.
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A category id of -2 marks the adapter's "all categories" entry and is stored as
                // null. When the item is null the finding keeps its id, but the bundle still
                // receives null.
                FindingCategory category = (FindingCategory) parent.getItemAtPosition(position);
                if (category != null) {
                    if (-2 != category.categoryId) {
                        finding.findingCategoryId = category.categoryId;
                    } else {
                        finding.findingCategoryId = null;
                    }
                }
                FindingCategoryHelper.putObjectToBundle(dataBundle, category);
                if (!isFirstTime) {
                    lastModifiedDateTime = new Date();
                    // Null, -1 and -2 all count as no category, so the header turns red for them
                    // and blue otherwise; the null check comes first to avoid unboxing a null id.
                    viewHolder.categoryHeader.setTextColor((finding.findingCategoryId == null || finding.findingCategoryId.equals(-1L) || finding.findingCategoryId == -2L) ?
                            Color.RED
                            : ((FindingActivity) activity).blueTextColor);

                } else {
                    isFirstTime = false;
                }
                // Runs on the first call too, so the dependent template adapter is reloaded for
                // the category selected at startup.
                chainedAdapters.updateDependentAdapters(categoriesAdapter);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        templateSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Copies the template's consequence and likelihood codes and its text into the
                // finding, then labels the intrinsic risk button with the matching matrix cell.
                NonCompliance template = (NonCompliance) templatesAdapter.getItem(position);
                finding.setConsequenceCode(template.consequenceCode);
                finding.setLikelihoodCode(template.likelihoodCode);
                RiskMatrix.CellInfo cellInfo = RiskMatrix.getInstance().getCellForCodes(finding.getConsequenceCode(), finding
                        .getLikelihoodCode(), false);
                viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(cellInfo));
                finding.findingText = template.nonComplianceText;
                // setText fires the description watcher added in initViews, which stores the same
                // text again and stamps the modified date.
                viewHolder.descriptionValue.setText(finding.findingText);

                lastModifiedDateTime = new Date();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
        // Shows or hides the users button; switching off also drops the chosen users.
        confidentialCheckBoxChangedListener = (buttonView, isChecked) -> {
            if(isChecked) {
                viewHolder.confidentialUserButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.confidentialUserButton.setVisibility(View.GONE);
                confidentialUsers = null;
            }
        };
        confidentialBtnClickedListener = v -> onConfidentialUsersButtonClicked();
        // The auditee type row is clickable only when the company shows auditee types;
        // onAdaptersUpdated hides the row otherwise.
        if (CmoApplication.getInstance().getCompany().showAuditeeTypeForFinding) {
            setAuditeeTypeClickListener();
        }
    }

    /**
     * This method handles confidential users button clicks.
     * Shows confidential users dialog and may update confidentialUsers list with new information according to dialog
     */
    private void onConfidentialUsersButtonClicked() {
        BasicUsersMultiChoiceDialogFragment dialog = new BasicUsersMultiChoiceDialogFragment();

        // users, which can be confidential should have group check (be in this group) and auditee check (for selected auditee)
        List<User> possibleUsers = ActionService.getAllResponsibleUsersWithGroupIDAndAuditeeID(dataBundle);
        // The candidate list is filtered by the group and auditee currently in the bundle, so it
        // changes when either selection changes.
        dialog.setPossibleUsers(possibleUsers);

        // Only a non-empty previous choice is preselected; otherwise the dialog opens with nothing
        // checked.
        if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
            dialog.setSelectedUserList(confidentialUsers);
        }

        BasicUsersMultiChoiceDialogFragment.OnItemsSelectedListener itemsSelectedListener = new BasicUsersMultiChoiceDialogFragment.OnItemsSelectedListener() {
            @Override
            public void onItemsSelected(List<User> users) {
                // Replaces the list wholesale with the dialog's choice; nothing is persisted until
                // saveConfidentialUsers runs on save.
                confidentialUsers = users;
                lastModifiedDateTime = new Date();
            }

            // Cancelling keeps the previous selection unchanged.
            @Override
            public void onSelectionCancel(List<User> users) {
            }
        };
        dialog.setListener(itemsSelectedListener);

        dialog.show(activity.getSupportFragmentManager(), "Confidential users");
    }

    /**
     * This method handles finding initialization depending of whether findings created or edited
     */
    private void initFinding() {

        // Group and auditee are synced from the bundle for both new and existing findings, before
        // the early return below.
        Group selectedGroup = GroupHelper.getObjectFromBundle(dataBundle);
        if (selectedGroup != null) {
            finding.groupId = Constants.getSpecialValue(selectedGroup.groupId);
        }

        Auditee selectedAuditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        if (selectedAuditee != null) {
            // This id belongs to the "all auditees" default entry that initAdapters adds; it is
            // stored as null so the finding counts as having no auditee and fails the mandatory
            // check.
            finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(selectedAuditee.auditeeId) ? null : selectedAuditee.auditeeId;
        }

        // For an existing finding nothing else is defaulted; it is only published to the bundle,
        // which fillCustomFields reads later.
        if (!isNew) {
            FindingHelper.putObjectToBundle(dataBundle, finding);
            return;
        }

        Audit selectedAudit = AuditHelper.getObjectFromBundle(dataBundle);
        // The defaults below apply only to new findings and overwrite whatever the activity's
        // finding object held.
        finding.isNew = true;

        // copy the coordinates of the selected audit
        if (null != selectedAudit) {
            // Location fields are copied only when an audit is in the bundle; otherwise they keep
            // their existing values.
            finding.latitude = selectedAudit.latitude;
            finding.longitude = selectedAudit.longitude;
            finding.x = selectedAudit.x;
            finding.y = selectedAudit.y;
            finding.z = selectedAudit.z;
        }

        finding.findingDate = new Date();
        // Status code 1 is the starting status; initStatusView selects the spinner entry whose
        // code matches it.
        finding.statusCode = 1;

        finding.findingClientIndex = "";

        // -1 is the same "no intrinsic risk" value calculateRisks writes when no intrinsic cell is
        // chosen.
        finding.findingRiskCode = -1L;

        // A new finding belongs to the logged-in user, which also lets initConfidentialView show
        // the confidential row.
        finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;


        // A non-null empty list, so the first dialog opens without preselected users.
        confidentialUsers = new ArrayList<>();

        // fillCustomFields later reads the finding's id back from the bundle, so it must be stored
        // here first.
        FindingHelper.putObjectToBundle(dataBundle, finding);

    }

    /**
     * Initializes adapters for all UI elements that have selectors.
     */
    private void initAdapters() {

        // Group, auditee, auditee type and category adapters are main adapters; dependents are
        // reloaded when their source changes.
        ChainedAdapters.Builder builder = new ChainedAdapters.Builder();

        groupsAdapter = new GroupsAdapter(activity, dataBundle);
        // update() loads the groups before the layout and filter are set.
        groupsAdapter.update();
        groupsAdapter.setResourceId(android.R.layout.simple_list_item_1);
        groupsAdapter.setFilter();

        auditeeTypesAdapter = new AuditeeTypesAdapter(activity, dataBundle);
        auditeeTypesAdapter.setResourceId(android.R.layout.simple_list_item_1);
        auditeeTypesAdapter.setFilter();

        formatter = new CustomNameFormatter(getResources());
        auditeeAdapter = new SingleLineTextAdapter(activity, dataBundle, new AuditeeUpdater());
        // The default entry uses the special "all" id that initFinding and the auditee handlers
        // map to a null auditee.
        auditeeAdapter.setDefaultValue(new Auditee() {
            {
                auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
                auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
            }
        });
        auditeeAdapter.update();
        auditeeAdapter.setResourceId(android.R.layout.simple_list_item_1);

        builder.addMainAdapter(groupsAdapter);
        builder.addMainAdapter(auditeeAdapter);
        builder.addMainAdapter(auditeeTypesAdapter);
        // The auditee list depends on both group and auditee type, so changing either reloads the
        // auditees.
        builder.addDependentAdapter(auditeeAdapter, groupsAdapter);
        builder.addDependentAdapter(auditeeAdapter, auditeeTypesAdapter);

        categoriesAdapter = new FindingCategoryAdapter(activity, dataBundle);
        categoriesAdapter.update();

        // With a single category no listener is attached, and initCategoryView disables the
        // spinner, so the category cannot change.
        if (categoriesAdapter.getCount() > 1) {
            viewHolder.categoryValue.setOnItemSelectedListener(categorySelectedListener);
        }

        // updateCustomFields dereferences the category, so the bundle must already hold one when
        // this runs.
        updateCustomFields(FindingCategoryHelper.getObjectFromBundle(dataBundle));

        viewHolder.categoryValue.setAdapter(categoriesAdapter);
        final FindingCategory category = FindingCategoryHelper.getObjectFromBundle(dataBundle);
        if (category != null) {
            viewHolder.categoryValue.setSelection(categoriesAdapter.getItemPosition(category));
        }
        Question selectedQuestion = QuestionHelper.getObjectFromBundle(dataBundle);

        // Templates apply only to audit findings with a selected question; a missing category id
        // is passed as 0.
        if (((FindingActivity) activity).isAuditFinding && selectedQuestion != null) {

            templatesAdapter = new NonComplianceAdapter(
                    activity,
                    dataBundle,
                    selectedQuestion.questionId,
                    finding.findingCategoryId == null ? 0 : finding.findingCategoryId);
            viewHolder.templateFindingValue.setAdapter(templatesAdapter);
            // With no templates the spinner is fixed at position 1 and disabled, and no listener
            // is attached, so the finding's text and risk codes are left as they are.
            if (templatesAdapter.isEmptyItems) {
                viewHolder.templateFindingValue.setSelection(1);
                viewHolder.templateFindingValue.setEnabled(false);
            } else {
                viewHolder.templateFindingValue.setOnItemSelectedListener(templateSelectedListener);
            }
        }

        builder.addMainAdapter(categoriesAdapter);
        builder.setOnAdaptersUpdatedListener(this);
        if (templatesAdapter != null) {
            // Templates are filtered by category, so the template adapter reloads when the
            // category adapter changes.
            builder.addDependentAdapter(templatesAdapter, categoriesAdapter);
        }
        chainedAdapters = builder.build();
        // Loads the group and auditee type adapters and their dependents; the builder's listener
        // then calls onAdaptersUpdated, which fills the row labels.
        chainedAdapters.updateAdapters(groupsAdapter, auditeeTypesAdapter);
    }

    /**
     * This method updates and fills custom fields list depending of selected finding category
     *
     * @param incidentCategory {@link FindingCategory} - selected finding category
     */
    private void updateCustomFields(final FindingCategory incidentCategory) {
        // The inflater may come from the activity through readExtras; it is created only when
        // missing, so the same views are reused.
        if (customFieldsInflater == null) {
            customFieldsInflater = new CustomFieldsInflater(viewHolder.root, activity, dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);
        }

        // A null result from the helper becomes an empty list, so the lookup is not repeated on
        // every category change.
        if (null == customFieldItemsForAllFindings) {
            customFieldItemsForAllFindings = CustomFieldItemHelper.getInstance().getForAllFindings();
            if (null == customFieldItemsForAllFindings) {
                customFieldItemsForAllFindings = new ArrayList<CustomFieldItem>();
            }
        }

        List<CustomFieldItem> cfItems = new ArrayList<>();
        if (!customFieldItemsForAllFindings.isEmpty()) {
            cfItems.addAll(customFieldItemsForAllFindings);
        }
        // Category -1 means none: only the all-findings items are shown. For example, 3 general
        // items plus a category with 2 items give 5 items.
        if (incidentCategory.categoryId != -1) {
            cfItems.addAll(CustomFieldItemHelper.getInstance().getByFindingCategory(incidentCategory.categoryId));
        }

        // The two sources are merged and then sorted with the shared comparator, so display order
        // does not depend on which list an item came from.
        Collections.sort(cfItems, CustomFieldService.customFieldItemComparator);

        customFieldsInflater.updateCustomFields(cfItems);

    }


    /**
     * This method hides jobstep row where it is necessary.
     */
    private void initJobStepView() {
        final Audit selectedAudit = AuditHelper.getObjectFromBundle(dataBundle);
        QTemplate selectedQTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        // The job step row appears when either the selected audit or the selected template is JSA.
        boolean showJobStep = (selectedAudit != null && selectedAudit.isJSA) || (selectedQTemplate != null && selectedQTemplate.isJSA);
        if (showJobStep) {
            viewHolder.jobstepRow.setVisibility(View.VISIBLE);
            // A new finding keeps an empty, enabled field; an existing one shows its job step and
            // is disabled when the activity is read-only.
            if (!isNew) {
                viewHolder.jobstepValue.setText(finding.jobStep);
                viewHolder.jobstepValue.setEnabled(!((FindingActivity) activity).isReadOnly);
            }


        } else {
            viewHolder.jobstepRow.setVisibility(View.GONE);
        }
    }

    /**
     * This method hides category row if it is necessary.
     */
    private void initCategoryView() {
        boolean showCategoryColumn = CmoApplication.getInstance().getCompany().isShowCategoryColumnInNCList;

        if (showCategoryColumn) {
            final QSection selectedQSection = QSectionHelper.getObjectFromBundle(dataBundle);
            // With no section in the bundle the row is shown; a section can hide it through its
            // own flag.
            if (selectedQSection == null || selectedQSection.isShowRiskCategory) {
                // A single entry leaves nothing to choose, so the spinner is disabled and no
                // mandatory marker is added even if the category is mandatory.
                if (categoriesAdapter.getCount() == 1) {
                    viewHolder.categoryValue.setEnabled(false);
                } else if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory) {
                    String categoryHeaderText = viewHolder.categoryHeader.getText().toString();
                    categoryHeaderText = getString(R.string.mandatorySymbol) + categoryHeaderText;
                    viewHolder.categoryHeader.setText(categoryHeaderText);
                }
                viewHolder.categoryRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.categoryRow.setVisibility(View.GONE);
            }
        } else {
            viewHolder.categoryRow.setVisibility(View.GONE);
        }

    }

    /**
     * This method hides finding template row if it is necessary
     */
    private void initFindingTemplateView() {
        // Templates are offered only for audit findings and only when the company allows default
        // findings during perform.
        boolean showDefaultFindings = ((FindingActivity) activity).isAuditFinding &&
                CmoApplication.getInstance().getCompany().isAllowCreateDefaultFindingsInPerform;
        if (showDefaultFindings) {
            viewHolder.templateFindingRow.setVisibility(View.VISIBLE);
            viewHolder.templateFindingHeader.setText(getString(R.string.findingDialogDefault, CustomNames.FINDING.toString()));
        } else {
            viewHolder.templateFindingRow.setVisibility(View.GONE);
        }

    }

    /**
     * This method hides risk rows where it is necessary.
     */
    private void initRiskViews() {
        boolean showIntrinsic = true;
        boolean showTarget = true;
        boolean showResidual = true;
        // For audit findings each risk row is shown when the audit or the template enables it;
        // with neither in the bundle all three are shown. For example, an audit without target
        // risk and a template with it still shows the target row.
        if (((FindingActivity) activity).isAuditFinding) {
            // determine which kind of risk we should see
            final QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
            final Audit audit = AuditHelper.getObjectFromBundle(dataBundle);

            // if all info is null (audit, qtemplate) we have to show all risks.
            showIntrinsic = (audit == null && qTemplate == null) || (audit != null && audit.isIntrinsicRisk) || (qTemplate != null && qTemplate.isIntrinsicRisk);
            showTarget = (audit == null && qTemplate == null) || (audit != null && audit.isTargetRisk) || (qTemplate != null && qTemplate.isTargetRisk);
            showResidual = (audit == null && qTemplate == null) || (audit != null && audit.isResidualRisk) || (qTemplate != null && qTemplate.isResidualRisk);


            if (showIntrinsic) {
                viewHolder.intrinsicRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.intrinsicRiskRow.setVisibility(View.GONE);
            }
            if (showTarget) {
                viewHolder.targetRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetRiskRow.setVisibility(View.GONE);
            }
            if (showResidual) {
                viewHolder.residualRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.residualRiskRow.setVisibility(View.GONE);
            }
        } else {
            final Company company = CmoApplication.getInstance().getCompany();

            // The intrinsic row is only ever made visible in this branch, never hidden, so
            // otherwise it keeps its layout visibility.
            if (NCActionHelper.getInstance().select().riskMatrix) {
                viewHolder.intrinsicRiskRow.setVisibility(View.VISIBLE);
            }

            if (company.isShowTargetRisk) {
                viewHolder.targetRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.targetRiskRow.setVisibility(View.GONE);
            }
            if (company.isShowResidualRisk) {
                viewHolder.residualRiskRow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.residualRiskRow.setVisibility(View.GONE);
            }
        }

        // One intent is shared by the three buttons; each click overwrites the type extra and uses
        // the same type as request code, which onActivityResult switches on.
        final Intent riskMatrixIntent = new Intent(activity, RiskMatrixActivity.class);
        if (viewHolder.intrinsicRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.intrinsicRiskValue.setOnClickListener(v -> {
                riskMatrixIntent.putExtra(RiskMatrixActivity.EXTRA_TYPE_ID, RiskMatrixActivity.TYPE_INTRINSIC);
                startActivityForResult(riskMatrixIntent, RiskMatrixActivity.TYPE_INTRINSIC);
            });

            // -1 codes mean no existing intrinsic risk, so the label is filled only when both
            // codes are set.
            if (finding.getLikelihoodCode() != -1L && finding.getConsequenceCode() != -1L) {
                //get existing RM value
                intrinsicCell = RiskMatrix.getInstance().getCellForCodes(finding.getConsequenceCode(), finding.getLikelihoodCode(), false);
                viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(intrinsicCell));
            }
        }

        if (viewHolder.targetRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.targetRiskValue.setOnClickListener(v -> {
                riskMatrixIntent.putExtra(RiskMatrixActivity.EXTRA_TYPE_ID, RiskMatrixActivity.TYPE_TARGET);
                startActivityForResult(riskMatrixIntent, RiskMatrixActivity.TYPE_TARGET);
            });

            // The target codes can be null, so each is checked for null before comparing with -1.
            if (finding.getTargetConsequenceCode() != null && finding.getTargetConsequenceCode() != -1L
                    && finding.getTargetLikelihoodCode() != null && finding.getTargetLikelihoodCode() != -1L) {
                //get existing RM value
                targetCell = RiskMatrix.getInstance().getCellForCodes(finding.getTargetConsequenceCode(), finding.getTargetLikelihoodCode(), false);
                viewHolder.targetRiskValue.setText(RiskFormatter.formatRiskLevel(targetCell));
            }
        }

        if (viewHolder.residualRiskRow.getVisibility() == View.VISIBLE) {
            viewHolder.residualRiskValue.setOnClickListener(v -> {
                riskMatrixIntent.putExtra(RiskMatrixActivity.EXTRA_TYPE_ID, RiskMatrixActivity.TYPE_RESIDUAL);
                startActivityForResult(riskMatrixIntent, RiskMatrixActivity.TYPE_RESIDUAL);
            });

            // Same as intrinsic: the residual label is filled only when both residual codes are
            // set.
            if (finding.getRRConsequenceCode() != -1L && finding.getRRLikelihoodCode() != -1L) {
                //get existing RM value
                residualCell = RiskMatrix.getInstance().getCellForCodes(finding.getRRConsequenceCode(), finding.getRRLikelihoodCode(), false);
                viewHolder.residualRiskValue.setText(RiskFormatter.formatRiskLevel(residualCell));
            }
        }

    }

    /**
     * Adds a TextWatcher to the description field of the finding. Implements the afterTextChanged method.
     *
     * @return a TextWatcher to add to the description TextView.
     */
    private TextWatcher getDescriptionTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including programmatic setText after this watcher is attached,
                // updates the finding's text and stamps the modified date.
                finding.findingText = s.toString();
                lastModifiedDateTime = new Date();
            }

        };
    }

    /**
     * Handles the event when ASSESSED DATE row has been selected.
     */
    private void onAssessedDateClicked() {

        //get current date/time
        final Calendar calendar = Calendar.getInstance();
        // The picker starts at the finding's date when it has one, otherwise at the current time.
        if (finding.findingDate != null) {
            calendar.setTime(finding.findingDate);
        }
        // show the date picker
        RestrictedDatePickerDialog.show(activity.getSupportFragmentManager(), calendar, (view1, year, monthOfYear, dayOfMonth) -> {
            // Only year, month and day are replaced, so the time of day of the previous
            // findingDate is kept.
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // save info
            finding.findingDate = calendar.getTime();
            viewHolder.assessedDateValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(finding.findingDate));
            lastModifiedDateTime = new Date();
        });
    }

    /**
     * This method shows assessed date row and fills it with info.
     */
    private void initAssessedDateView() {
        viewHolder.assessedDateRow.setVisibility(View.VISIBLE);

        viewHolder.assessedDateRow.setOnClickListener(v -> onAssessedDateClicked());

        // A null date leaves the label empty until the user picks one or onSaveClicked defaults it
        // to now.
        if (finding.findingDate != null) {
            viewHolder.assessedDateValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(finding.findingDate));
        }
    }

    /**
     * This method hides status row where it is necessary.
     */
    private void initStatusView() {
        final boolean showStatus = CmoApplication.getInstance().getCompany().isShowNonComplianceStatus;
        if (showStatus) {

            // get all possible statuses to work with.
            final List<SpecificFindingStatus> statusList = SpecificFindingStatusHelper.getInstance().queryForAll();
            // The adapter's item ids are status codes, which the status listener stores directly.
            viewHolder.statusValue.setAdapter(new FindingStatusAdapter(statusList));

            // select the current status of the finding
            for (int i = 0; i < statusList.size(); i++) {
                // Selects the first status whose code matches; if none matches the spinner stays
                // on its first entry, and its initial selection callback stores that entry's code.
                if (statusList.get(i).findingStatusCode == finding.statusCode) {
                    viewHolder.statusValue.setSelection(i);
                    break;
                }
            }

            // Attached after the selection is set; the listener's first-call flag keeps this setup
            // from counting as an edit.
            viewHolder.statusValue.setOnItemSelectedListener(onStatusItemClickedListener);

            viewHolder.statusRow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.statusRow.setVisibility(View.GONE);
        }
    }

    /**
     * This method hides confidential row where it is necessary.
     */
    private void initConfidentialView() {

        // The row is hidden when the finding has no user, the company disallows confidentiality,
        // or the user lacks the IsMakeConfidential permission.
        if (finding.userId == null || !CmoApplication.getInstance().getCompany().abilityToSetToFindingConfidential || !CmoApplication.getInstance().getLoggedInUser().isAllowTo("IsMakeConfidential")) {
            viewHolder.confidentialRow.setVisibility(View.GONE);
            return;
        }
        viewHolder.confidentialRow.setVisibility(View.VISIBLE);
        viewHolder.confidentialSwitch.setOnCheckedChangeListener(confidentialCheckBoxChangedListener);

        // The listener is attached before checking the box, so checking it here also shows the
        // users button.
        if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
            viewHolder.confidentialSwitch.setChecked(true);
        }

        viewHolder.confidentialUserButton.setOnClickListener(confidentialBtnClickedListener);
    }

    /**
     * This method shows comments row and fills it with the number of comments.
     */
    private void initCommentsView() {
        List<UniversalComment> comments = CommentsService.getCommentsByOwnerId(finding.findingId, CommentsFragment.CommentsEntityType.FINDING);

        viewHolder.commentsRow.setVisibility(View.VISIBLE);
        // Request code 110 is matched in onActivityResult to recount comments after the comments
        // screen closes.
        viewHolder.commentsButton.setOnClickListener(view -> startActivityForResult(new CommentsActivity.Builder()
                .setFindingId(finding.findingId)
                .setCanAddComment(true)
                .buildIntent(activity), 110));
        // The plural form is chosen by the count, for example one form for 1 comment and another
        // for 3.
        text = getResources().getQuantityString(R.plurals.commonComments, comments.size(), comments.size());
        viewHolder.commentsValue.setText(text);
    }

    /**
     * This method handles attachments button click.
     * Starts attachments activity for result.
     */
    private void onAttachmentsRowClicked() {
        // Request code 108 is matched in onActivityResult to refresh the attachment count.
        startActivityForResult(new AttachmentsActivity.Builder()
                        .setEntityType(AttachmentsActivity.AttachEntityType.FINDING)
                        .setEntityID(finding.findingId)
                        .buildIntent(activity),
                108);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing; super is still called below.
        if (resultCode == Activity.RESULT_OK) {
            final Bundle extras;
            // Request codes 110 and 108 come from the comments and attachments screens; the risk
            // cases reuse the matrix type constants as request codes.
            switch (requestCode) {
                //comments activity
                case 110:
                    // Rebuilds the comments row, which re-reads the comments and resets the button
                    // listener.
                    initCommentsView();
                    break;
                //attachments activity
                case 108:
                    refreshAttachmentsCounter();
                    break;
                //risk matrix
                case RiskMatrixActivity.TYPE_INTRINSIC:
                    // retrieve stuff set in the riskmatrix.
                    if (data != null) {
                        // When data is present its extras must exist, or requireNonNull throws;
                        // the chosen cell is read under RiskMatrixActivity.TAG and kept until
                        // calculateRisks uses it.
                        extras = data.getExtras();
                        intrinsicCell = Objects.requireNonNull(extras).getParcelable(RiskMatrixActivity.TAG);
                        // change the text
                        viewHolder.intrinsicRiskValue.setText(RiskFormatter.formatRiskLevel(intrinsicCell));
                    }

                    break;
                // Residual and target results work the same way, each replacing only its own cell
                // and label.
                case RiskMatrixActivity.TYPE_RESIDUAL:
                    if (data != null) {
                        extras = data.getExtras();
                        residualCell = Objects.requireNonNull(extras).getParcelable(RiskMatrixActivity.TAG);
                        viewHolder.residualRiskValue.setText(RiskFormatter.formatRiskLevel(residualCell));
                    }
                    break;
                case RiskMatrixActivity.TYPE_TARGET:
                    if (data != null) {
                        extras = data.getExtras();
                        targetCell = Objects
                                .requireNonNull(extras)
                                .getParcelable(RiskMatrixActivity.TAG);
                        viewHolder.targetRiskValue.setText(RiskFormatter.formatRiskLevel(targetCell));
                    }
                    break;
            }

        }
        // Always forwarded, including for request codes this fragment does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This method shows attachment row and fills it with the number of attachments.
     */
    private void initAttachmentsView() {
        viewHolder.attachmentsRow.setVisibility(View.VISIBLE);
        // Counts attachments at setup; the count is refreshed again only after the attachments
        // screen returns OK.
        refreshAttachmentsCounter();
        viewHolder.attachmentsButton.setOnClickListener(view -> onAttachmentsRowClicked());
    }

    /**
     * Refreshes value of attachments text view.
     * It uses current finding entity to obtain number of attached files.
     */
    private void refreshAttachmentsCounter() {
        final int numberOfAttachments = FindingHelper.getInstance().countAttachments(finding);
        text = getResources().getQuantityString(R.plurals.commonAttachments, numberOfAttachments, numberOfAttachments);
        viewHolder.attachmentsValue.setText(text);
    }

    private void initViews() {
        initJobStepView();
        initCategoryView();

        initFindingTemplateView();

        text = getString(R.string.mandatorySymbol) + CustomNames.GROUP.toString();
        viewHolder.groupHeader.setText(text);

        text = getString(R.string.mandatorySymbol) + CustomNames.AUDITEE.toString();
        viewHolder.auditeeHeader.setText(text);

        text = (CmoApplication.getInstance().getCompany().isAuditeeTypeMandatory ? getString(R.string.mandatorySymbol) : "") + CustomNames.AUDITEE_TYPE.toString();
        viewHolder.auditeeTypeHeader.setText(text);

        viewHolder.descriptionRow.setVisibility(View.VISIBLE);
        text = getString(R.string.mandatorySymbol) + viewHolder.descriptionHeader.getText();
        viewHolder.descriptionHeader.setText(text);
        if (!Strings.isNullOrEmpty(finding.findingText)) {
            viewHolder.descriptionValue.setText(finding.findingText);
        }
        // The watcher is added after the existing text is loaded, so opening a finding does not
        // count as an edit.
        viewHolder.descriptionValue.addTextChangedListener(getDescriptionTextWatcher());

        // Group and auditee rows only get click handlers here; their labels are filled by
        // onAdaptersUpdated.
        initGroup();
        initAuditee();

        initAttachmentsView();
        initRiskViews();
        initAssessedDateView();

        initStatusView();
        initConfidentialView();


        initCommentsView();


    }

    /**
     * Handles the event when AUDITEE row has been selected.
     */
    private void onAuditeeRowClicked() {
        // A pick stores the auditee in the bundle, maps the "all" entry to a null auditee, reloads
        // dependents and colours the header red when no real auditee is set.
        FilterDialog.show(activity, auditeeAdapter, (parent, view, position, id) -> {
            Auditee auditee = (Auditee) auditeeAdapter.getItem(position);
            AuditeeHelper.putObjectToBundle(dataBundle, auditee);
            finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditee.auditeeId) ? null : auditee.auditeeId;
            chainedAdapters.updateDependentAdapters(auditeeAdapter);
            lastModifiedDateTime = new Date();
            viewHolder.auditeeHeader.setTextColor(finding.auditeeId == null ? Color.RED
                    : ((FindingActivity) activity).blueTextColor);

        });
    }

    private void initAuditee() {
        this.viewHolder.auditeeRow.setOnClickListener(view -> onAuditeeRowClicked());
    }

    /**
     * Handles the event when GROUP row has been selected.
     */
    private void onGroupRowClicked() {
        FilterDialog.show(activity, groupsAdapter, (parent, view, position, id) -> {
            Group group = (Group) groupsAdapter.getItem(position);
            // The chosen group is mapped through Constants.getSpecialValue before storage; a null
            // result turns the header red below.
            finding.groupId = Constants.getSpecialValue(group.groupId);
            GroupHelper.putObjectToBundle(dataBundle, group);

            // reset the auditee to the default one
            Auditee defaultAuditee = new Auditee();
            // The auditee list depends on the group, so the auditee is reset to the "all" default
            // after each group change.
            defaultAuditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
            defaultAuditee.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
            // The default just built always carries the "all" id, so this always clears
            // finding.auditeeId and a real auditee must be picked again before saving.
            finding.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062".equals(defaultAuditee.auditeeId) ? null : finding.auditeeId;
            AuditeeHelper.putObjectToBundle(dataBundle, defaultAuditee);

            chainedAdapters.updateDependentAdapters(groupsAdapter);
            lastModifiedDateTime = new Date();
            viewHolder.groupHeader.setTextColor(finding.groupId  == null ? Color.RED
                    : ((FindingActivity) activity).blueTextColor);


        });
    }

    private void initGroup() {
        this.viewHolder.groupRow.setOnClickListener(view -> onGroupRowClicked());
    }

    private void setAuditeeTypeClickListener() {
        viewHolder.auditeeTypeRow.setOnClickListener(view ->
                FilterDialog.show(activity, auditeeTypesAdapter, (parent, view1, position, id) -> {
                    // Auditee type is stored only in the bundle, not in the finding; it filters
                    // the auditee list through the chained adapters.
                    AuditeeType auditeeType = (AuditeeType) auditeeTypesAdapter.getItem(position);
                    AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
                    chainedAdapters.updateDependentAdapters(auditeeTypesAdapter);
                    viewHolder.auditeeTypeValue.setText(auditeeType.auditeeTypeName);
                }));
    }


    /**
     * This method fills some labels with data from dictionary.
     */
    private void fillTerminology() {

        //intrinsic risk
        viewHolder.intrinsicRiskHeader.setText(CustomNames.INTRINSIC_RISK.toString());
        //target risk
        viewHolder.targetRiskHeader.setText(CustomNames.TARGET_RISK.toString());
        //residual risk
        viewHolder.residualRiskHeader.setText(CustomNames.RESIDUAL_RISK.toString());
        //confidential
        viewHolder.confidentialHeader.setText(CustomNames.CONFIDENTIAL.toString());

    }

    /**
     * This method fills cache of custom field items with info from database.
     */
    private void fillCustomFields() {

        // Reads the finding from the bundle, so initFinding must have stored it first.
        List<FindingCustomField> findingCustomFields = FindingCustomFieldHelper.getInstance()
                .getByFinding(FindingHelper.getObjectFromBundle(dataBundle).findingId);

        if (findingCustomFields == null || findingCustomFields.isEmpty()) {
            return;
        }

        boolean found;
        // Each stored value is written into the bundle for the first item with the same custom
        // field id; items are fetched in one call for all stored values.
        List<CustomFieldItem> cfItems = CustomFieldItemHelper.getInstance().getItemsForFindingByCustomFields(findingCustomFields);

        for (FindingCustomField findingCustomField : findingCustomFields) {
            found = false;
            for (CustomFieldItem cfItem : cfItems) {
                // Items for other custom fields are skipped, so a stored value with no matching
                // item ends the loop with found still false.
                if (cfItem.customFieldId != findingCustomField.customFieldId) {
                    continue;
                }

                CustomFieldItemHelper.putCustomFieldValueToBundle(
                        dataBundle,
                        cfItem,
                        findingCustomField.findingCustomFieldValue);
                found = true;
                break;
            }
            // An unmatched stored value is only logged; the rest are still loaded.
            if (!found) {
                Timber.e("fillCustomFields: have not found custom field item for finding custom field id: " + findingCustomField.findingCustomField);
            }


        }

    }

    /**
     * This method reads the state kept by the finding activity into this fragment's attributes
     */
    private void readExtras() {


        // An intent without the finding id extra means a new finding.
        isNew = !activity.getIntent().hasExtra("com.quaritra.compliance.android.intent.extra.EXTRA_FINDING_ID");
        // References, not copies, are taken from the activity, so changes made here are visible to
        // it and the other way round.
        finding = ((FindingActivity) activity).finding;

        this.isAuditFinding = ((FindingActivity) activity).isAuditFinding;

        dataBundle = ((FindingActivity) activity).dataBundle;

        this.targetCell = ((FindingActivity) activity).targetCell;
        this.residualCell = ((FindingActivity) activity).residualCell;
        this.intrinsicCell = ((FindingActivity) activity).intrinsicCell;

        this.confidentialUsers = ((FindingActivity) activity).confidentialUsers;
        // Reusing the activity's inflater and cached items keeps custom field views and their
        // loaded values across fragment recreation.
        this.customFieldsInflater = ((FindingActivity) activity).customFieldsInflater;

        this.customFieldItemsForAllFindings = ((FindingActivity) activity).customFieldItemsForAllFindings;

    }

    private void onBack() {
        // remove current fragment from fragment back stack.
        getParentFragmentManager().popBackStack();
    }

    /**
     * Shows the group, auditee, auditee type and attachments rows.
     */
    private void hideRows() {


        viewHolder.groupRow.setVisibility(View.VISIBLE);
        viewHolder.auditeeRow.setVisibility(View.VISIBLE);
        viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
        viewHolder.attachmentsRow.setVisibility(View.VISIBLE);

    }

    /**
     * This method handles "add action" item click.
     * Shows the actions for the current finding.
     */
    private void onAddActionClicked() {
        // Uses this fragment's isAuditFinding copy read in readExtras.
        ActionService.showActions(isAuditFinding, finding, activity);
    }

    /*
     * Saves confidential users of the current finding
     */
    private void saveConfidentialUsers() {
        // The finding's records are replaced: one is created per selected user, all with the same
        // timestamp. A null or empty list leaves none.
        FindingConfidentialUserHelper.getInstance().deleteByFinding(finding.findingId);
        // Each selected user gets its own record with the same timestamp; a null or empty list
        // leaves only the deletion.
        if (confidentialUsers != null && !confidentialUsers.isEmpty()) {
            FindingConfidentialUser findingConfidentialUser;
            final Date now = new Date();
            for (User user : confidentialUsers) {
                findingConfidentialUser = new FindingConfidentialUser();
                findingConfidentialUser.findingId = finding.findingId;
                findingConfidentialUser.createdDateTime = now;
                findingConfidentialUser.modifiedDateTime = now;
                findingConfidentialUser.userId = user.userId;

                FindingConfidentialUserHelper.getInstance().create(findingConfidentialUser);
            }
        }
    }

    /*
     * Saves custom fields of the current finding
     */
    private void saveCustomFields() {

        // Without an inflater or views nothing is deleted or written, so stored custom field rows
        // stay as they were.
        if (customFieldsInflater == null) {
            return;
        }

        Date now = new Date();
        List<CustomFieldView> cfViews = customFieldsInflater.getCustomFieldsViews();
        if (cfViews == null || cfViews.isEmpty()) {
            return;
        }

        List<FindingCustomField> findingCustomFieldsToSave = new ArrayList<FindingCustomField>();

        for (CustomFieldView cfView : customFieldsInflater.getCustomFieldsViews()) {
            CustomField cf = cfView.getCustomField();
            // An existing row for this field and finding is updated in place; otherwise a new row
            // is built with the field and finding ids.
            FindingCustomField findingCustomField = FindingCustomFieldHelper.getInstance().getByTmplIdAndFinding(cf.customFieldId, finding.findingId);
            boolean isNew = false;
            if (null == findingCustomField) {
                isNew = true;
                findingCustomField = new FindingCustomField();
                findingCustomField.customFieldId = cf.customFieldId;
                findingCustomField.findingID = finding.findingId;
            }

            // Every row written in this pass gets the same modified time.
            findingCustomField.modifiedDateTime = now;
            String value = CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, cfView.getCustomFieldItem());
            // type 2 holds a date value
            if (cf.customFieldType == 2) {
                // A date is converted to UTC only when it is non-empty and differs from the stored
                // value; an unchanged or empty date keeps the stored value.
                if (!Strings.isNullOrEmpty(value) && !value.equals(findingCustomField.findingCustomFieldValue)) {
                    value = DateTimeFormatter.getUTCDateFromDefault(value);
                    findingCustomField.findingCustomFieldValue = value;
                }
            } else {
                findingCustomField.findingCustomFieldValue = value;
            }

            // Existing rows are always rewritten, even when their value is null.
            if (!isNew) {
                findingCustomFieldsToSave.add(findingCustomField);
                continue;
            }

            // New rows are kept only when they have a value, so blank fields on a new finding add
            // no rows.
            if (findingCustomField.findingCustomFieldValue != null) {
                findingCustomFieldsToSave.add(findingCustomField);
            }
        }

        // avoid custom field duplication when editing existing finding, that already had some custom field values
        FindingCustomFieldHelper.getInstance().delete(finding);
        // All of the finding's rows are deleted first and then recreated from the collected list.
        for (FindingCustomField findingCF : findingCustomFieldsToSave) {
            FindingCustomFieldHelper.getInstance().create(findingCF);
        }
    }

    /**
     * A method that calculate risks for current finding
     */
    private void calculateRisks() {
        // =-=-=-=-=-=-=-=-=-=
        //  Intrinsic stuffs
        // =-=-=-=-=-=-=-=-=-=
        if (intrinsicCell == null) {
            // Without an intrinsic cell the risk code and both intrinsic codes are set to -1, the
            // "not assessed" value initRiskViews checks.
            finding.findingRiskCode = -1L;
            finding.setConsequenceCode(-1);
            finding.setLikelihoodCode(-1);
        } else {
            // The finding's risk code is the chosen cell's score; its likelihood and consequence
            // codes come from the same cell.
            finding.findingRiskCode = intrinsicCell.riskScore.score;
            finding.setLikelihoodCode(intrinsicCell.likelihood.code);
            finding.setConsequenceCode(intrinsicCell.consequence.code);
        }

        // =-=-=-=-=-=-=-=-=-=
        //  Residual stuffs
        // =-=-=-=-=-=-=-=-=-=
        if (residualCell == null) {
            // Residual and target risks store only codes; a missing cell stores -1 for both.
            finding.setRRConsequenceCode(-1);
            finding.setRRLikelihoodCode(-1);
        } else {
            finding.setRRConsequenceCode(residualCell.consequence.code);
            finding.setRRLikelihoodCode(residualCell.likelihood.code);
        }

        // =-=-=-=-=-=-=-=-=-=
        //  Target stuffs
        // =-=-=-=-=-=-=-=-=-=
        if (targetCell == null) {
            // Same rule for target: -1 codes when no target cell was chosen.
            finding.setTargetConsequenceCode(-1);
            finding.setTargetLikelihoodCode(-1);
        } else {
            finding.setTargetConsequenceCode(targetCell.consequence.code);
            finding.setTargetLikelihoodCode(targetCell.likelihood.code);
        }
    }

    /**
     * Marks the headers of unanswered mandatory fields in red.
     */
    private void markMandatoryFields() {
        // Red marks a missing group or auditee; other headers change only when their rows are
        // visible.
        viewHolder.auditeeHeader.setTextColor(finding.auditeeId == null || finding.auditeeId.equals(-2L) ? Color.RED : ((FindingActivity) activity).blueTextColor);

        viewHolder.groupHeader.setTextColor(finding.groupId == null || finding.groupId == -2L ? Color.RED : ((FindingActivity) activity).blueTextColor);

        if (isRowVisible(viewHolder.descriptionRow)) {
            viewHolder.descriptionHeader.setTextColor(viewHolder.descriptionValue.getText().toString().isEmpty() ? Color.RED : ((FindingActivity) activity).blueTextColor);
        }
        if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory) {
            if (isRowVisible(viewHolder.categoryRow)) {
                viewHolder.categoryHeader.setTextColor(finding.findingCategoryId == null || finding.findingCategoryId.equals(-1L) || finding.findingCategoryId == -2L ? Color.RED : ((FindingActivity) activity).blueTextColor);
            }
        }

        // Needs customFieldsInflater to be set, which updateCustomFields guarantees once
        // onCreateView has run.
        CustomFieldService.markEmptyMandatoryCustomFields(customFieldsInflater.getCustomFieldsViews(), dataBundle);
    }

    /**
     * Checks if the row is visible.
     *
     * @param row row for review
     * @return true if the row is visible.
     */
    private boolean isRowVisible(ViewGroup row) {
        boolean visibility = row.getVisibility() == View.VISIBLE;

        return visibility;
    }

    /**
     * Checks whether all mandatory fields are answered.
     *
     * @return true if they are all answered
     */
    private boolean isMandatoryFieldAnswered() {
        // Checks run in order and return false at the first unanswered field; category is checked
        // only when mandatory, visible and non-empty.
        if (CmoApplication.getInstance().getCompany().isFindingCategoryMandatory) {
            if (isRowVisible(viewHolder.categoryRow)) {
                // Null, -1 and -2 category ids all count as unanswered.
                if ((categoriesAdapter.getCount() > 0)
                        && (finding.findingCategoryId == null || finding.findingCategoryId.equals(-1L) || finding.findingCategoryId == -2L)) {
                    return false;
                }
            }

        }
        // A visible auditee row with an empty label fails even before the auditee id is checked.
        if (isRowVisible(viewHolder.auditeeRow)) {
            if (viewHolder.auditeeValue.getText().length() == 0) {
                return false;
            }
        }
        if (!CustomFieldService.isMandatoryCustomFieldsAnswered(customFieldsInflater, dataBundle)) {
            return false;
        }
        // A null auditee covers the "all auditees" default, so that default never passes.
        if (finding.auditeeId == null) {
            return false;
        }
        if (finding.groupId == null) {
            return false;
        }
        if (isRowVisible(viewHolder.descriptionRow) && Strings.isNullOrEmpty(finding.findingText)) {
            return false;
        }
        return true;
    }

    /**
     * This method handles "save" item click.
     * Checks if all mandatory fields are filled. If yes: updates or creates finding object associated with new or existing finding,
     * calculates risks, saves confidential users, custom fields and attachments associated with that finding,
     * checks related to finding workflow actions, puts result filling data Intent and closes activity.
     */
    private void onSaveClicked() {
        // On failure the missing fields are marked and a toast is shown; nothing is written.
        if (!isMandatoryFieldAnswered()) {
            markMandatoryFields();
            Toast.makeText(activity, R.string.toastFillAllMandatoryFields, Toast.LENGTH_SHORT).show();
            return;
        }


        // Time to calculate risks.
        calculateRisks();


        // One timestamp is used for created (set only once), modified and a missing finding date.
        final Date now = new Date();
        if (finding.createdDateTime == null) {
            finding.createdDateTime = now;
        }
        // After a save, lastModifiedDateTime no longer matches this value unless it was stamped at
        // the same instant.
        finding.modifiedDateTime = now;
        if (finding.findingDate == null) {
            finding.findingDate = now;
        }
        if (finding.companyId <= 0) {
            finding.companyId = CmoApplication.getInstance().getCompany().companyId;
        }



        // Confidential users and custom fields are written by finding id before the finding row
        // itself is created or updated.
        saveConfidentialUsers();
        saveCustomFields();

        saveAttachments();

        // createOrUpdate inserts a new finding or updates an existing one through the same call.
        FindingHelper.getInstance().createOrUpdate(finding);

        // Runs after the finding is stored so the workflow check reads the saved state.
        ActionManagementProcessService.checkActionsRelatedToFindingWorkflow(finding.findingId);

        prepareActivityResult(true);


        // Finishes the whole activity, not just this fragment, after the OK result is set.
        activity.finish();

    }

    private void saveAttachments() {
    }


    private void onDeleteClicked() {
        // Without the AllowDeleteFinding permission only a toast is shown and no dialog opens.
        if (!CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowDeleteFinding")) {
            Toast.makeText(activity, R.string.toastDoNotHavePermissionToDeleteFinding, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.warning)
                .setMessage(R.string.warningRemoveFinding)
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    // Deletion runs only after the user confirms, and then the activity closes; no
                    // result is set here.
                    FindingService.deleteFinding(finding);
                    activity.finish();
                }).setNegativeButton(android.R.string.no, null).show();
    }

    //region CALLBACKS

    /**
     * Prepares data for setting result of activity.
     *
     * @param makeChanges indicates whether to make changes or not
     */
    private void prepareActivityResult(boolean makeChanges) {
        // An OK result carries the finding id under the RESULT_FINDING_ID extra; otherwise the
        // result is cancelled with no data.
        if (makeChanges) {
            final Intent fillSelectionIntent = new Intent();
            fillSelectionIntent.putExtra("com.quaritra.compliance.android.intent.extra.RESULT_FINDING_ID", finding.findingId);

            activity.setResult(Activity.RESULT_OK, fillSelectionIntent);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.edit_finding_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

        // Uses formatter, which initAdapters creates in onCreateView.
        menu.findItem(R.id.addAction).setTitle(formatter.formatSingular(R.string.addActionMenuItem, CustomNames.ACTION));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.save_finding:
                onSaveClicked();
                return true;
            case R.id.addAction:
                // Adding an action needs the AllowAddActionForFinding permission; without it only
                // a toast is shown.
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowAddActionForFinding")) {
                    onAddActionClicked();
                } else {
                    Toast.makeText(requireContext(), getString(R.string.cannotCreateAction, "Action"), Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.delete_finding:
                onDeleteClicked();
                return true;
            // The up button leaves directly unless an edit was stamped since the finding was last
            // saved.
            case android.R.id.home:
                // finding has been modified!
                if (lastModifiedDateTime != null && !lastModifiedDateTime.equals(finding.modifiedDateTime)) {

                    // Asks before leaving when lastModifiedDateTime is set and differs from the
                    // finding's modified date.
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.saveEntityDialogTitle, CustomNames.FINDING.toString()))
                            .setNeutralButton(getString(R.string.yes), (dialog, id) -> {
                                // For a new finding the attachments stored under its id are
                                // deleted on the background executor; either way the fragment is
                                // popped without saving.
                                if (isNew) {
                                    // need to delete any attachments.
                                    CmoApplication.getInstance().getBackgroundExecutor().submit(new DeleteFindingAttachmentsRunnable(this));
                                }
                                dialog.cancel();
                                onBack();
                            })
                            .setNegativeButton(getString(R.string.no), null)
                            .show();
                } else {
                    onBack();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isNew) {
            // For new findings the first item of the menu is hidden.
            menu.getItem(0).setVisible(false);
        }
    }

    //endregion

    /*
     * Class that represents Finding status item spinner adapter.
     */
    private class FindingStatusAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Statuses come from the helper in query order; positions match the loop in
         * initStatusView.
         */
        List<SpecificFindingStatus> statuses;

        FindingStatusAdapter(List<SpecificFindingStatus> statuses) {
            this.statuses = statuses;
        }

        @Override
        public int getCount() {
            return this.statuses.size();
        }

        @Override
        public Object getItem(int position) {
            return statuses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the status code as item id lets the status listener store the id directly.
            return statuses.get(position).findingStatusCode;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused; only the text is replaced, and the dropdown rows use the
            // same view through BaseAdapter's default.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(android.R.layout.simple_spinner_item, parent, false);
            }
            ((TextView) convertView).setText(statuses.get(position).name);
            return convertView;
        }
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registers this fragment as back-stack listener of its parent fragment manager.
        getParentFragmentManager().addOnBackStackChangedListener(this);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_finding, container, false);
        viewHolder = new ViewHolder(rootView);
        // Must run before everything below, since it sets finding, dataBundle and isNew.
        readExtras();
        if (isNew) {
            activity.setTitle(getString(R.string.createFindingScreenName, CustomNames.FINDING.toString()));
        } else {
            activity.setTitle(getString(R.string.editFindingScreenName, CustomNames.FINDING.toString()));
            // Without the AllowEditFinding permission an overlay view is shown whose clicks only
            // show a toast, and the description cursor is hidden.
            if (!CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowEditFinding")) {
                viewHolder.viewAllowEdit.setVisibility(View.VISIBLE);
                viewHolder.descriptionValue.setCursorVisible(false);
                viewHolder.viewAllowEdit.setOnClickListener(v -> Toast.makeText(activity,
                        activity.getString(R.string.cannotEditAction, CustomNames.FINDING.toString()),
                        Toast.LENGTH_SHORT)
                        .show());
            }
        }

        // Makes the group, auditee, auditee type and attachments rows visible before the per-row
        // setup may hide some of them.
        hideRows();

        /*
         * Reset the selected auditee type in the data bundle.
         */
        AuditeeType auditeeType = new AuditeeType();
        // The bundle's auditee type is replaced by one with id -2 before the adapters are built,
        // so onAdaptersUpdated can read a non-null type.
        auditeeType.auditeeTypeId = -2L;
        AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeType);
        // Order matters: listeners, finding defaults, adapters (which need the finding and
        // listeners), views (which need the adapters), then custom fields.
        initListeners();
        initFinding();
        initAdapters();
        initViews();
        fillTerminology();
        // Loads stored custom field values into the bundle; it needs initFinding to have put the
        // finding there.
        fillCustomFields();
        // Runs again after the stored values are in the bundle, for the category now in the
        // bundle.
        updateCustomFields(FindingCategoryHelper.getObjectFromBundle(dataBundle));


        return rootView;
    }

    /**
     * Called when the chained adapters are updated.
     */
    @Override
    public void onAdaptersUpdated() {
        // Labels are refreshed from the bundle after each chained update; a null group or auditee
        // leaves its label unchanged.
        Group selectedGroup = GroupHelper.getObjectFromBundle(dataBundle);
        if (selectedGroup != null) {
            viewHolder.groupValue.setText(selectedGroup.groupName);
        }
        Auditee selectedAuditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        if (selectedAuditee != null) {
            viewHolder.auditeeValue.setText(selectedAuditee.auditeeName);
        }
        boolean showAuditeeType = CmoApplication.getInstance().getCompany().showAuditeeTypeForFinding;
        if (showAuditeeType) {
            viewHolder.auditeeTypeRow.setVisibility(View.VISIBLE);
            // Reads the type from the bundle without a null check, so the bundle must hold one, as
            // onCreateView ensures.
            viewHolder.auditeeTypeValue.setText(AuditeeTypeHelper.getObjectFromBundle(dataBundle).auditeeTypeName);
        } else {
            viewHolder.auditeeTypeRow.setVisibility(View.GONE);
        }
        // Rebuilds custom fields for the current category, since updates can follow a category
        // change.
        updateCustomFields(FindingCategoryHelper.getObjectFromBundle(dataBundle));
    }

    /**
     * Opens the risk matrix from an activity with the request code as type, so the result goes to
     * that activity's onActivityResult, not to this fragment.
     */
    public static void startActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RiskMatrixActivity.class);
        intent.putExtra(RiskMatrixActivity.EXTRA_TYPE_ID, requestCode);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity; the fragment later also casts it to
        // FindingActivity.
        this.activity = (FragmentActivity) context;
    }

    public class ViewHolder {
        @BindView(R.id.editFindingRoot)
        public LinearLayout root;
        @BindView(R.id.viewAllowEdit)
        public View viewAllowEdit;
        @BindView(R.id.jobstepRow)
        public LinearLayout jobstepRow;
        @BindView(R.id.jobstepHeader)
        public TextView jobstepHeader;
        @BindView(R.id.jobstepValue)
        public EditText jobstepValue;
        @BindView(R.id.categoryRow)
        public LinearLayout categoryRow;
        @BindView(R.id.categoryHeader)
        public TextView categoryHeader;
        @BindView(R.id.categoryValue)
        public Spinner categoryValue;
        @BindView(R.id.templateFindingRow)
        public LinearLayout templateFindingRow;
        @BindView(R.id.templateFindingHeader)
        public TextView templateFindingHeader;
        @BindView(R.id.templateFindingValue)
        public Spinner templateFindingValue;
        @BindView(R.id.actionTextRow)
        public LinearLayout descriptionRow;
        @BindView(R.id.descriptionHeader)
        public TextView descriptionHeader;
        @BindView(R.id.actionTextValue)
        public EditText descriptionValue;
        @BindView(R.id.intrinsicRiskRow)
        public LinearLayout intrinsicRiskRow;
        @BindView(R.id.intrinsicRiskHeader)
        public TextView intrinsicRiskHeader;
        @BindView(R.id.intrinsicRiskValue)
        public Button intrinsicRiskValue;
        @BindView(R.id.targetRiskRow)
        public LinearLayout targetRiskRow;
        @BindView(R.id.targetRiskHeader)
        public TextView targetRiskHeader;
        @BindView(R.id.targetRiskValue)
        public Button targetRiskValue;
        @BindView(R.id.residualRiskRow)
        public LinearLayout residualRiskRow;
        @BindView(R.id.residualRiskHeader)
        public TextView residualRiskHeader;
        @BindView(R.id.residualRiskValue)
        public Button residualRiskValue;
        @BindView(R.id.assessedDateRow)
        public LinearLayout assessedDateRow;
        @BindView(R.id.assessedDateValue)
        public TextView assessedDateValue;
        @BindView(R.id.statusRow)
        public LinearLayout statusRow;
        @BindView(R.id.statusValue)
        public Spinner statusValue;
        @BindView(R.id.confidentialRow)
        public LinearLayout confidentialRow;
        @BindView(R.id.confidentialHeader)
        public TextView confidentialHeader;
        @BindView(R.id.confidentialSwitch)
        public CheckBox confidentialSwitch;
        @BindView(R.id.confidentialUserButton)
        public Button confidentialUserButton;
        @BindView(R.id.commentsRow)
        public LinearLayout commentsRow;
        @BindView(R.id.commentsValue)
        public TextView commentsValue;
        @BindView(R.id.commentsButton)
        public ImageButton commentsButton;
        @BindView(R.id.groupRow)
        public LinearLayout groupRow;
        @BindView(R.id.groupHeader)
        public TextView groupHeader;
        @BindView(R.id.groupValue)
        public TextView groupValue;
        @BindView(R.id.auditeeRow)
        public LinearLayout auditeeRow;
        @BindView(R.id.auditeeHeader)
        public TextView auditeeHeader;
        @BindView(R.id.auditeeValue)
        public TextView auditeeValue;
        @BindView(R.id.auditeeTypeRow)
        public LinearLayout auditeeTypeRow;
        @BindView(R.id.auditeeTypeHeader)
        public TextView auditeeTypeHeader;
        @BindView(R.id.auditeeTypeValue)
        public TextView auditeeTypeValue;
        @BindView(R.id.attachmentsRow)
        public LinearLayout attachmentsRow;
        @BindView(R.id.attachmentsValue)
        public TextView attachmentsValue;
        @BindView(R.id.attachmentsButton)
        public ImageButton attachmentsButton;

        public ViewHolder(View rootView) {
            // Binds through EditFindingFragment$ViewHolder_ViewBinding, which throws if any
            // required view is missing from rootView.
            ButterKnife.bind(this, rootView);
        }
    }
}
