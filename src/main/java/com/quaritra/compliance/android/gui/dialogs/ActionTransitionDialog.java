/*
 * Shows a dialog for one workflow transition of an action, in one of three modes: perform it,
 * request it, or accept or reject a pending request. show() sets the action id, transition and
 * mode. onCreateDialog then loads the action, parses the transition's operations JSON and lets
 * each flag decide which layout rows are shown and editable. Edits from pickers, the text field
 * and custom fields are written straight into the loaded Action, and the positive button hands
 * that object to ActionService. Comment and attachment counts are refreshed in onResume.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.android.database.wrappers.ResponsibleWrapper;
import com.quaritra.compliance.android.events.ObjectChangedEvent;
import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.android.gui.activities.CommentsActivity;
import com.quaritra.compliance.android.gui.adapters.ResponsibleWrapperAdapter;
import com.quaritra.compliance.android.gui.formatters.CommonFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.json.entities.ActionRequestTransitionData;
import com.quaritra.compliance.android.json.entities.SerializableComment;
import com.quaritra.compliance.android.json.mappers.ActionRequestTransitionDataMapper;
import com.quaritra.compliance.android.json.mappers.CommentsMapper;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.CustomFieldService;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ActionTransitionDialog extends DialogFragment {
    private static final String TAG = ActionTransitionDialog.class.getSimpleName();

    /**
     * Request code that ties onActivityResult to the comments screen, which is opened for a result
     * only in Request mode.
     */
    private static final int REQUEST_CODE_ADD_COMMENT = 3;

    /**
     * Perform and AcceptReject both execute the transition from the positive button. Request only
     * sends a request carrying dataBundle. AcceptReject also adds a reject button.
     */
    public enum TransitionDialogMode {
        Perform, Request, AcceptReject
    }

    /**
     * actionId, transition and mode are set only by show(). They are not kept in arguments or
     * saved state, so an instance restored by the system would not have them.
     */
    private String actionId;
    private Action action;
    private ActionWorkflowTransition transition;
    /**
     * Per-row flags parsed from transition.operations. Zero hides or locks a row; values 1, 2 or 3
     * show the row or mark it mandatory, depending on the row.
     */
    private ActionWorkflowTransition.Operations operations;
    private ViewHolder viewHolder;
    private ResponsibleWrapperAdapter adapter;
    private AlertDialog dialog;
    private EventBus eventBus;
    private ActionHistoryCommentsHelper actionHistoryCommentsHelper = ActionHistoryCommentsHelper.getInstance();
    /**
     * -1 means not yet captured. onResume fills it with the first comment count it computes and
     * leaves it unchanged afterwards.
     */
    private int originalCommentsCount = -1;
    /**
     * Comments returned from the comments screen in Request mode, null until the first result.
     * They are not stored yet, so onResume adds their number to the stored count, and
     * requestTransition sends the first one.
     */
    private List<ActionComments> addedComments;

    private Gson gson;
    /**
     * Shared with the custom-field inflater and services. In Request mode it also collects the
     * modified custom fields and the comment sent with the request.
     */
    private DataBundle dataBundle;
    private TransitionDialogMode mode;
    private CustomFieldsInflater customFieldsInflater;

    public static void show(FragmentManager fragmentManager,
                            String actionId,
                            ActionWorkflowTransition transition,
                            TransitionDialogMode mode) {
        ActionTransitionDialog dialog = new ActionTransitionDialog();
        dialog.actionId = actionId;
        dialog.transition = transition;
        dialog.show(fragmentManager, TAG);
        // DialogFragment.show commits its transaction asynchronously, so mode is still assigned
        // before onCreateDialog reads it.
        dialog.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        eventBus = CmoApplication.getInstance().getEventBus();
        // Registered here and unregistered in onDismiss, so onObjectChanged receives events only
        // while the dialog exists.
        eventBus.register(this);

        dataBundle = new DataBundle();

        // gson must exist before initAction, which uses it to parse the request data in
        // AcceptReject mode. The same DOT_NET date setting reads the transition's operations.
        gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET).build();
        operations = gson.fromJson(transition.operations, ActionWorkflowTransition.Operations.class);
        initAction();
        // The holder is built before showAvailableOperations, which reads its rows, and before
        // initAdapters, which writes the responsible value.
        viewHolder = new ViewHolder(requireActivity());

        showAvailableOperations(operations);

        // The watcher added by showAvailableOperations fires on this setText and writes the same
        // text back into action.actionText.
        viewHolder.actionTextValue.setText(action.actionText);

        // With editing off, the field also loses focus, so it stays visible but cannot be typed
        // into.
        if (operations.editActionText == 0) {
            viewHolder.actionTextValue.setEnabled(false);
            viewHolder.actionTextValue.setFocusable(false);
        }

        initAdapters();

        // Zero likelihood and consequence codes are turned into -1 before the action can be passed
        // to any service call.
        if (action.rRLikelihoodCode == 0) {
            action.rRLikelihoodCode = -1;
        }
        if (action.rRConsequenceCode == 0) {
            action.rRConsequenceCode = -1;
        }

        String title = initDialogTitle();
        String okButtonTitle = initPositiveDialogTitle();

        // The negative button has no listener and just closes the dialog; nothing written into
        // action so far is passed on.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity())
                .setTitle(title)
                .setView(viewHolder.wrapper)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(okButtonTitle, (dialogInterface, i) -> onPositiveButtonClicked());

        if (mode == TransitionDialogMode.AcceptReject) {
            // The reject button skips validation and custom fields and passes only the action.
            dialogBuilder.setNeutralButton(R.string.rejectTransitionButton, (dialogInterface, i) -> ActionService.rejectActionTransitionRequest(action));
        }

        dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Checks run in order: mandatory comments and attachments first, then the attachment rule for
     * the target step. Only after both pass does the mode pick the service call.
     */
    private void onPositiveButtonClicked() {
        if (!isMandatoryFieldsFilled()) {
            Toast.makeText(getContext(), R.string.toastFillAllMandatoryFields, Toast.LENGTH_LONG).show();
            return;
        }

        // This extra check applies when the action requires attachments and the workflow step
        // reached by this transition has actionStatusId 2. It fails only while no attachment
        // exists.
        if (action.attachmentRequered
                && ActionWorkflowStepHelper.getInstance().getByTransition(transition).actionStatusId == 2L
                && action.attachmentsCount == 0) {
            Toast.makeText(getContext(), R.string.attachmentRequiredError, Toast.LENGTH_LONG).show();
            return;
        }

        if (mode == TransitionDialogMode.Perform || mode == TransitionDialogMode.AcceptReject) {
            performTransition();
        } else if (mode == TransitionDialogMode.Request) {
            requestTransition();
        }
    }

    private void performTransition() {
        // Custom fields are saved only when some were placed, that is, editAdditionalInfo was
        // non-zero and at least one field view exists.
        if (customFieldsInflater != null && customFieldsInflater.getCustomFieldsViews() != null && !customFieldsInflater.getCustomFieldsViews().isEmpty()) {
            CustomFieldService.saveCustomFields(customFieldsInflater, action, dataBundle);
        }

        ActionService.performTransition(action, transition);
    }

    private void requestTransition() {
        if (customFieldsInflater != null && customFieldsInflater.getCustomFieldsViews() != null && !customFieldsInflater.getCustomFieldsViews().isEmpty()) {
            // Unlike performTransition, custom-field changes are only prepared and put into
            // dataBundle for the request, not saved.
            List<ActionCustomField> modifiedActionCustomFieldEntities = CustomFieldService.prepareCustomFieldsToSave(customFieldsInflater, action, dataBundle);
            ActionCustomFieldHelper.putListToBundle(dataBundle, modifiedActionCustomFieldEntities);
        }

        if (addedComments != null && !addedComments.isEmpty()) {
            // Only the first added comment travels with the request; extra ones are logged and
            // left out. For example, if three comments come back from the comments screen, just
            // the first is sent.
            if (addedComments.size() != 1) {
                Timber.w("requestTransition: action transition data structure can contain not more than 1 comment. Actual addedComments size:" + addedComments.size());
            }

            ActionHistoryCommentsHelper.putObjectToBundle(dataBundle, addedComments.get(0));
        }

        ActionService.performTransitionRequest(action, transition, dataBundle);
    }

    private String initPositiveDialogTitle() {
        String okButtonTitle;
        if (mode == TransitionDialogMode.AcceptReject) {
            okButtonTitle = requireContext().getResources().getString(R.string.acceptTransitionButton);
        } else {
            okButtonTitle = requireContext().getResources().getString(android.R.string.ok);
        }
        return okButtonTitle;
    }

    /**
     * Throws when actionId is null or empty. In AcceptReject mode, the requested values stored as
     * JSON on the action are mapped onto the loaded object, so the dialog shows what was
     * requested; an empty requestTransitionData throws.
     */
    private void initAction() {
        if (Strings.isNullOrEmpty(actionId)) {
            throw new IllegalStateException("actionId is empty");
        }
        action = ActionHelper.getInstance().queryForId(actionId);

        if (mode == TransitionDialogMode.AcceptReject) {
            if (Strings.isNullOrEmpty(action.requestTransitionData)) {
                throw new IllegalStateException("requestTransitionData is empty");
            }
            ActionRequestTransitionData data = gson.fromJson(action.requestTransitionData, ActionRequestTransitionData.class);
            ActionRequestTransitionDataMapper.map(data, action);
        }
    }

    /**
     * Perform uses the bare transition name; the other modes insert it into a formatted string
     * resource. The final branch is reached only when mode is null.
     */
    private String initDialogTitle() {
        String title;
        if (mode == TransitionDialogMode.Perform) {
            title = transition.name;
        } else if (mode == TransitionDialogMode.Request) {
            title = requireContext().getResources().getString(R.string.requestTransition, transition.name);
        } else if (mode == TransitionDialogMode.AcceptReject) {
            title = requireContext().getResources().getString(R.string.acceptRejectTransitionDialogTitle, transition.name);
        } else {
            throw new IllegalStateException("unknown dialog mode");
        }
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A copy re-created without its state closes itself in onCreate and has nothing to count.
        if (action == null) {
            return;
        }

        // The count is the stored comments plus those returned in this session but not yet stored;
        // for example, 3 stored and 1 added gives 4. onActivityResult runs before onResume, so a
        // just-added comment is counted here.
        action.commentsCount = (int) (actionHistoryCommentsHelper.getCount(action.actionId) + (addedComments == null ? 0 : addedComments.size()));
        if (-1 == originalCommentsCount) {
            originalCommentsCount = action.commentsCount;
        }
        formatComments();

        // Counted again on every resume, which picks up attachments added on the attachments
        // screen.
        action.attachmentsCount = ActionHelper.getInstance().countAttachments(action);
        formatAttachments();

        // The dialog is already shown when onResume runs, so the positive button exists. It stays
        // disabled while a mandatory comment or attachment is missing.
        enablePositiveButton(isMandatoryFieldsFilled());

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Paired with the register call in onCreateDialog.
        eventBus.unregister(this);
    }

    @Subscribe
    public void onObjectChanged(ObjectChangedEvent event) {
        // A new ActionManager wraps the current action for each event. Only the attachments-count
        // hook is overridden, and it redraws the count from action.attachmentsCount.
        new ActionService.ActionManager(action) {

            @Override
            public void onAttachmentsCountChanged(int attachmentsCount) {
                formatAttachments();
            }
        }.onObjectChanged(event);
    }

    private void initAdapters() {

        // This local bundle is separate from the dialog's dataBundle and holds only the action for
        // the adapter. After update(), the current responsible is read back from this same bundle
        // and shown.
        DataBundle dataBundle = new DataBundle();
        ActionHelper.putObjectToBundle(dataBundle, action);

        adapter = new ResponsibleWrapperAdapter(requireActivity(), dataBundle);
        adapter.setResourceId(android.R.layout.simple_list_item_1);
        adapter.update();

        ResponsibleWrapper responsibleWrapper = ResponsibleWrapper.getObjectFromBundle(dataBundle);
        updateResponsibleValue(responsibleWrapper);
    }

    /**
     * Each flag is handled by its own method, and rows are made visible only there. A row that
     * none of these methods shows keeps its layout visibility.
     */
    private void showAvailableOperations(ActionWorkflowTransition.Operations operations) {
        showOrHideActionText(operations.editActionText);
        showOrHideApprovedDate(operations.editApprovedDateAndUser);
        showOrHideVerifiedDate(operations.editVerifiersCollection);
        showOrHideCompletedDate(operations.editCompletedDateAndUser);
        showOrHideResponsible(operations.editResponsible);
        showOrHideDueDate(operations.editDueDate);
        showOrHideAttachments(operations.addAttachment);
        showOrHideComments(operations.addComment);
        showOrHideProgress(operations.changeProgress);
        showOrHideCustomFields(operations.editAdditionalInfo);
    }

    private void showOrHideCustomFields(int editAdditionalInfo) {
        // Zero means no custom fields, and customFieldsInflater then stays null, which both save
        // paths check for.
        if (editAdditionalInfo == 0) {
            return;
        }

        customFieldsInflater = new CustomFieldsInflater(viewHolder.root, getContext(), dataBundle, CustomFieldView.CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE);

        // The action's field values go into dataBundle, which the inflater was given, before the
        // fields are placed.
        CustomFieldService.fillCustomFields(action, dataBundle);
        customFieldsInflater.setFieldTitleColorForDisabled(ContextCompat.getColor(requireContext(), R.color.text_primary));

        List<CustomFieldItem> customFields = CustomFieldService.getCustomFieldItems(action);
        customFieldsInflater.placeCustomFields(customFields);
    }

    private void showOrHideActionText(int editActionText) {
        // Enabled only for a non-zero flag; onCreateDialog also removes focusability when the flag
        // is 0.
        viewHolder.actionTextValue.setEnabled(0 != editActionText);

        TextWatcher titleTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change copies the full text into the action, so the positive button sends
                // whatever the field holds at that moment.
                action.actionText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        viewHolder.actionTextValue.addTextChangedListener(titleTextWatcher);

    }

    /**
     * The approved, verified and completed dates share one pattern. A DateManager reads and writes
     * one Date field of the action, and the row becomes clickable only for flag value 1.
     */
    private void showOrHideApprovedDate(int visibility) {
        showOrHideDate(viewHolder.approvedDateRow, visibility, new DateRowOnClickListener(getParentFragmentManager(), new DateManager() {
            @Override
            public Date getDate() {
                return action.approvedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.approvedDateTime = date;
            }
        }, viewHolder.approvedDateValue));
    }

    private void showOrHideVerifiedDate(int visibility) {
        showOrHideDate(viewHolder.verifiedDateRow, visibility, new DateRowOnClickListener(getParentFragmentManager(), new DateManager() {
            @Override
            public Date getDate() {
                return action.verifiedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.verifiedDateTime = date;
            }
        }, viewHolder.verifiedDateValue));
    }

    private void showOrHideCompletedDate(int visibility) {
        showOrHideDate(viewHolder.completedDateRow, visibility, new DateRowOnClickListener(getParentFragmentManager(), new DateManager() {
            @Override
            public Date getDate() {
                return action.completedDateTime;
            }

            @Override
            public void setDate(Date date) {
                action.completedDateTime = date;
            }
        }, viewHolder.completedDateValue));
    }

    /**
     * Getter and setter for one date field of the action, letting a single listener class serve
     * all four date rows.
     */
    private interface DateManager {
        Date getDate();

        void setDate(Date date);
    }

    private void showOrHideResponsible(int visibility) {
        if (visibility == 1) {
            // The picker reuses the adapter filled in initAdapters. Choosing an entry stores its
            // id as either the responsible user or the responsible company and clears the other,
            // so at most one of the two is set afterwards.
            showRowAndSetOnClickListener(viewHolder.responsibleRow, v -> FilterDialog.show(requireActivity(), adapter, (parent, view, position, id) -> {
                ResponsibleWrapper wrapper = (ResponsibleWrapper) adapter.getItem(position);
                if (wrapper.isUser()) {
                    action.prevResponsibleUserId = action.responsibleUserId;
                    action.responsibleUserId = (Long) wrapper.getId();
                    action.responsibleCompanyId = null;
                } else {
                    action.prevResponsibleUserId = action.responsibleCompanyId;
                    action.responsibleCompanyId = (Long) wrapper.getId();
                    action.responsibleUserId = null;
                }
                updateResponsibleValue(wrapper);
            }));
        }
    }

    private void showOrHideDueDate(int visibility) {
        // The due date follows the same pattern through showOrHideField, which, like
        // showOrHideDate, shows the row only for flag 1.
        showOrHideField(viewHolder.dueDateRow, visibility, new DateRowOnClickListener(getParentFragmentManager(), new DateManager() {
            @Override
            public Date getDate() {
                return action.dueDate;
            }

            @Override
            public void setDate(Date date) {
                action.dueDate = date;
            }
        }, viewHolder.dueDateValue));
    }

    private void showOrHideAttachments(int visibility) {
        // Runs before onResume refreshes the count, so at first this shows the count loaded with
        // the action.
        formatAttachments();
        showOrHideOperation(viewHolder.attachmentsRow, visibility,
                v -> startActivity(new AttachmentsActivity.Builder()
                        .setEntityID(action.actionId)
                        .setEntityType(AttachmentsActivity.AttachEntityType.ACTION)
                        .setReadOnly(false)
                        .buildIntent(getContext())));

        String attachmentsTitle = getResources().getString(R.string.commonAttachments);
        // The title gets the mandatory marker for flag 2 or when the action itself requires
        // attachments, matching the rule in isMandatoryFieldsFilled.
        if (2 == visibility || action.attachmentRequered) {
            attachmentsTitle += getString(R.string.mandatorySymbol);
        }
        viewHolder.attachmentTitle.setText(attachmentsTitle);
    }

    private void showOrHideComments(int visibility) {
        View.OnClickListener onClickListener = v -> onCommentsRowClicked(visibility);
        // The comments row is shown for every flag value, so comments can always be viewed; flag 0
        // only stops new ones from being added.
        showRowAndSetOnClickListener(viewHolder.commentRow, onClickListener);

        String commentsTitle = getResources().getString(R.string.commonComments);
        // Flags 2 and 3 both make a comment mandatory.
        if (2 == visibility || 3 == visibility) {
            commentsTitle += getString(R.string.mandatorySymbol);
        }
        viewHolder.commentTitle.setText(commentsTitle);

    }

    private void onCommentsRowClicked(int visibility) {
        // In Request mode, new comments come back in the result intent instead of being stored,
        // and onActivityResult collects them. Other modes start the screen without waiting for a
        // result.
        Intent intent = new CommentsActivity.Builder()
                .setActionId(action.actionId)
                .setCanAddComment(0 != visibility)
                .setPutCommentsToIntent(TransitionDialogMode.Request == mode)
                .setCommentsLimit(Integer.MAX_VALUE)
                .buildIntent(requireActivity());
        if (TransitionDialogMode.Request == mode) {
            startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT);
        } else {
            startActivity(intent);
        }
    }

    private void showOrHideProgress(int visibility) {
        // Progress is editable only for flag 3; other values leave the row untouched.
        if (visibility == 3) {
            showRowAndSetOnClickListener(viewHolder.progressRow, v ->
                    PercentPickerDialog.show(getParentFragmentManager(), action));
        }
    }

    private void showOrHideDate(LinearLayout view, int visibility, View.OnClickListener onClickListener) {
        if (visibility == 1) {
            showRowAndSetOnClickListener(view, onClickListener);
        }
    }

    private void showOrHideField(LinearLayout view, int visibility, View.OnClickListener dueDateOnClickListener) {
        if (visibility == 1) {
            showRowAndSetOnClickListener(view, dueDateOnClickListener);
        }
    }

    private void showOrHideOperation(LinearLayout view, int visibility, View.OnClickListener attachmentsOnClickListener) {
        // Shown for flags 1 and 2, and for any flag when the action requires attachments.
        if (visibility == 1 || visibility == 2 || action.attachmentRequered) {
            showRowAndSetOnClickListener(view, attachmentsOnClickListener);
        }
    }

    private void showRowAndSetOnClickListener(LinearLayout view, View.OnClickListener onClickListener) {
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(onClickListener);
    }

    private void updateResponsibleValue(ResponsibleWrapper responsibleWrapper) {
        viewHolder.responsibleValue.setText(responsibleWrapper.toString());
    }

    /**
     * Static, so it holds no reference to the fragment and reaches the action only through its
     * DateManager.
     */
    private static class DateRowOnClickListener implements View.OnClickListener {

        private final FragmentManager fragmentManager;
        private final DateManager dateManager;
        private final TextView textValue;

        public DateRowOnClickListener(FragmentManager fragmentManager, DateManager dateManager, TextView textValue) {
            this.fragmentManager = fragmentManager;
            this.dateManager = dateManager;
            this.textValue = textValue;

            //init
            setTextValue(dateManager.getDate() == null ? new Date() : dateManager.getDate(), textValue);
        }

        @Override
        public void onClick(View v) {
            // Starts at the stored date, or now if none is stored. Only year, month and day are
            // replaced on pick, so the time of day comes from that starting value.
            Calendar calendar = Calendar.getInstance();
            if (dateManager.getDate() != null) {
                calendar.setTime(dateManager.getDate());
            }
            RestrictedDatePickerDialog.show(fragmentManager, calendar, (view, year, month, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateManager.setDate(calendar.getTime());

                setTextValue(calendar.getTime(), v);

            });
        }

        private void setTextValue(Date date, View v) {
            // Formatted as a medium date in the user's time zone, so only the date part appears.
            textValue.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(date));
        }
    }

    private void formatAttachments() {
        // Both counts are drawn from the action fields, so callers must update the field before
        // calling either formatter.
        CommonFormatter.formatIntegerTextView(viewHolder.attachmentsValue, action.attachmentsCount);
    }

    private void formatComments() {
        CommonFormatter.formatIntegerTextView(viewHolder.commentsValue, action.commentsCount);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result carrying the comments extra is read; a cancelled screen leaves
        // addedComments as it was.
        if (REQUEST_CODE_ADD_COMMENT == requestCode && Activity.RESULT_OK == resultCode) {
            if (data.hasExtra("com.quaritra.compliance.android.intent.extra.RESULT_COMMENTS")) {

                extractActionHistoryComments(data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    private boolean isMandatoryFieldsFilled() {
        // For example, addComment 3 with commentsCount 0 fails, while addAttachment 1 with
        // attachmentRequered false never requires an attachment.
        boolean commentsIsRequiredButEmpty = (2 == operations.addComment || 3 == operations.addComment) && (action.commentsCount == 0);
        boolean attachmentIsRequiredButEmpty = (2 == operations.addAttachment || action.attachmentRequered) && (action.attachmentsCount == 0);
        return !commentsIsRequiredButEmpty && !attachmentIsRequiredButEmpty;
    }

    private void enablePositiveButton(boolean enable) {
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setEnabled(enable);
    }

    /**
     * The extra holds a JSON list of comments. Each one is mapped to an ActionComments and
     * appended, so repeated visits to the comments screen accumulate.
     */
    private void extractActionHistoryComments(Intent data) {
        Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.DOT_NET).build();
        Type listType = new TypeToken<List<SerializableComment>>() {
        }.getType();
        List<SerializableComment> sCommentsList = gson.fromJson(data.getStringExtra("com.quaritra.compliance.android.intent.extra.RESULT_COMMENTS"), listType);

        if (addedComments == null) {
            addedComments = new ArrayList<>();
        }
        for (SerializableComment sComment : sCommentsList) {
            ActionComments comment = CommentsMapper.map(sComment);
            addedComments.add(comment);
        }
    }

    /**
     * Holds the dialog's views; the matching ViewBinding class fills these public fields when
     * ButterKnife.bind runs.
     */
    class ViewHolder {
        @BindView(R.id.actionTransitionDialogRoot)
        public LinearLayout root;

        @BindView(R.id.actionTextRow)
        public LinearLayout descriptionRow;
        @BindView(R.id.approvedDateRow)
        public LinearLayout approvedDateRow;
        @BindView(R.id.verifiedDateRow)
        public LinearLayout verifiedDateRow;
        @BindView(R.id.completedDateRow)
        public LinearLayout completedDateRow;

        @BindView(R.id.responsibleRow)
        public LinearLayout responsibleRow;
        @BindView(R.id.dueDateRow)
        public LinearLayout dueDateRow;
        @BindView(R.id.attachmentsRow)
        public LinearLayout attachmentsRow;
        @BindView(R.id.commentsRow)
        public LinearLayout commentRow;
        @BindView(R.id.progressRow)
        public LinearLayout progressRow;

        @BindView(R.id.approvedDateValue)
        public TextView approvedDateValue;
        @BindView(R.id.verifiedDateValue)
        public TextView verifiedDateValue;
        @BindView(R.id.completedDateValue)
        public TextView completedDateValue;

        @BindView(R.id.responsibleValue)
        public TextView responsibleValue;
        @BindView(R.id.dueDateValue)
        public TextView dueDateValue;
        @BindView(R.id.attachmentsTitle)
        public TextView attachmentTitle;
        @BindView(R.id.attachmentsValue)
        public TextView attachmentsValue;
        @BindView(R.id.commentsTitle)
        public TextView commentTitle;
        @BindView(R.id.commentsValue)
        public TextView commentsValue;
        @BindView(R.id.progressValue)
        public TextView progressValue;
        @BindView(R.id.actionTextValue)
        public EditText actionTextValue;


        /**
         * The top-level inflated view, which is handed to the AlertDialog as its content and is
         * not bound by id.
         */
        public FrameLayout wrapper;

        private ViewHolder(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent; the dialog attaches it through setView.
            wrapper = (FrameLayout) inflater.inflate(R.layout.dialog_action_transition, null);

            ButterKnife.bind(this, wrapper);
        }
    }
}
