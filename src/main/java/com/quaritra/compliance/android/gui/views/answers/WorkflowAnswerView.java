/*
 * Shows a workflow button for an audit answer: a click writes the current workflow step's answer
 * value, checks that the mandatory answers are complete, then starts the audit workflow. Starting
 * may need a responsible user first. If there is exactly one candidate user, that user is used
 * without asking; if there are several, a filter dialog lets the user pick one. Starting stores
 * the chosen user id on the audit, calls the workflow service, posts an
 * AuditWorkflowInitiatedEvent and disables the button. Failed checks and AuditWorkflowException
 * both clear the answer again with answer.reset().
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.android.events.MandatoryQuestionsNotAnsweredEvent;
import com.quaritra.compliance.android.events.MandatoryResponsesNotAnsweredEvent;
import com.quaritra.compliance.android.exceptions.AuditWorkflowException;
import com.quaritra.compliance.android.gui.adapters.UsersAdapter;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.json.entities.EventTemplateStep;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.services.AuditWorkflowService;
import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.EventBus;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import timber.log.Timber;

public class WorkflowAnswerView extends ButtonAnswerView {

    /**
     * Parsed from the answer's advancedSettings JSON and left null when that string is null or
     * empty; when it is non-null, the mandatory check also requires the whole audit to be
     * completable.
     */
    private AdvancedSettings advancedSettings;
    private final AuditBundle auditBundle;
    private final Audit audit;

    public WorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        auditBundle = bundle;
        audit = bundle.getAudit();

        // An answer that is already recorded keeps the button disabled. The only place it is
        // re-enabled is the branch for missing mandatory answers.
        button.setEnabled(!answer.isAnswered());
        if (!Strings.isNullOrEmpty(answer.advancedSettings)) {
            Gson gson = new Gson();
            advancedSettings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
        }
    }

    @Override
    protected void onButtonClicked() {
        try {
            // The answer value is written before any check runs, so every failing branch below
            // calls answer.reset() to undo it.
            setICWSAnswerValue();
            final EventTemplateStep currentStep = AuditWorkflowService.getInstance().getCurrentStep(bundle);
            final List<User> users = AuditWorkflowService.getInstance().getUsers(auditBundle);
            if (areMandatoryAnswered()) {
                // Both conditions are needed: every step has a responsible party and the service
                // returned at least one user. If either fails, the answer is cleared and a warning
                // dialog is shown instead.
                if (AuditWorkflowService.getInstance().isStepsHaveResponsible(bundle.getEventTemplate().eventTemplateId) && !users.isEmpty()) {

                    // When the current step has allSelected set, no single responsible user is
                    // picked and the workflow starts directly.
                    if (currentStep.allSelected) {
                        initiateAuditWorkflow();
                    } else if (users != null) {
                        if (users.size() == 1) {
                            // if users list contains ony one, there is no need to select it, it would be selected in any case
                            setWorkflowActionResponsibleParty(users.get(0));
                        } else {
                            final UsersAdapter adapter = new UsersAdapter(context, users);
                            // The picked row's user becomes the responsible party. An id of -1 is
                            // treated as no selection and only clears the answer.
                            FilterDialog.show((FragmentActivity) context, adapter, (parent, view, position, id) -> {
                                if (id != (-1L)) {
                                    User user = (User) adapter.getItem(position);
                                    setWorkflowActionResponsibleParty(user);
                                } else {
                                    answer.reset();
                                }
                            });
                        }
                    } else {
                        initiateAuditWorkflow();
                    }

                } else {
                    Timber.w("AuditWorkflowException : %s", context.getString(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps));
                    answer.reset();
                    new AlertDialog.Builder(context)
                            .setTitle(R.string.warning).setMessage(context.getString(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps)).setNeutralButton(android.R.string.ok, null).create().show();
                }

            } else {
                // Missing mandatory answers have already been reported through the event bus by
                // areMandatoryAnswered, so only the answer is undone here and the button is made
                // clickable again.
                answer.reset();
                button.setEnabled(true);
            }
        } catch (AuditWorkflowException e) {
            // Any of the workflow service calls above can throw this exception; its message
            // resource id becomes the dialog text.
            Timber.e("AuditWorkflowException : %s", e.getMessage());
            answer.reset();
            new AlertDialog.Builder(context)
                    .setTitle(R.string.commonError).setMessage(e.getMessageResourceId()).setNeutralButton(android.R.string.ok, null).create().show();
        }
    }

    /**
     * Without advanced settings, only the current section is checked. With them,
     * AuditService.canBeCompleted is also required. The && short-circuits, so canBeCompleted runs
     * only when the section check passes.
     */
    private boolean areMandatoryAnswered() {
        if (advancedSettings == null) {
            return areMandatoryAnsweredInCurrentSection();
        } else {
            return areMandatoryAnsweredInCurrentSection() &&
                    AuditService.canBeCompleted(bundle);
        }
    }

    private boolean areMandatoryAnsweredInCurrentSection() {
        // Only questions of the answer's own section that pass ACTIVE_QUESTION are checked.
        List<AuditQuestion> questions = Lists.newArrayList(Iterables.filter(auditBundle.getQuestions(answer.getQuestion().getSection()), auditBundle.ACTIVE_QUESTION));
        List mandatoryAnswerWrappers = new ArrayList<>();
        EventBus eventBus = CmoApplication.getInstance().getEventBus();
        // mandatoryAnswerWrappers starts empty and is passed into this call; the next line filters
        // whatever the call left in it for responses still missing.
        Collection<AuditQuestion> unAnsweredQuestion = AuditService.getNotAnsweredMandatoryQuestions(questions, mandatoryAnswerWrappers, bundle);
        final Collection mandatoryResponseList = Collections2.filter(mandatoryAnswerWrappers, AuditService.NOT_ANSWERED_MANDATORY_RESPONSE);
        // Unanswered questions take priority over unanswered responses, and at most one event is
        // posted per call.
        if (!unAnsweredQuestion.isEmpty()) {
            eventBus.post(new MandatoryQuestionsNotAnsweredEvent(unAnsweredQuestion));
            return false;
        } else if (!mandatoryResponseList.isEmpty()) {
            eventBus.post(new MandatoryResponsesNotAnsweredEvent(mandatoryResponseList));
            return false;
        } else {
            return true;
        }
    }

    private boolean areMandatoryAnsweredInSectionsBefore(AuditQSection currentSection) {
        for (AuditQSection section : bundle.getAuditSectionsList()) {
            if (!currentSection.auditQSectionId.equals(section.auditQSectionId)) {
                if (section.seq < currentSection.seq) {
                    for (final AuditQuestion question : bundle.getQuestions(section)) {
                        if (!question.isMandatoryAnswersFilled()) {
                            showMandatoryNotAnsweredDialog();
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void showMandatoryNotAnsweredDialog() {
        new AlertDialog.Builder(context).setTitle(R.string.commonError)
                .setMessage(R.string.performAuditScreenMandatoryQuestions)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }

    /**
     * The user id is stored on the audit before the workflow starts, so the service sees the
     * chosen responsible party.
     */
    public void setWorkflowActionResponsibleParty(User user) {
        audit.workflowActionResponsibleParty = user.userId;
        initiateAuditWorkflow();
    }

    /**
     * The service call runs first. If it throws, the event is not posted and the button stays
     * enabled.
     */
    private void initiateAuditWorkflow() {
        AuditWorkflowService.getInstance().initiateAuditWorkflow(auditBundle);
        CmoApplication.getInstance().getEventBus().post(new AuditWorkflowInitiatedEvent(audit));
        button.setEnabled(false);
    }

    private void setICWSAnswerValue() {
        String value = AuditWorkflowService.getInstance().getAnswerValueForCurrentWorkflowStep(auditBundle);
        answer.setAnswerValue(value);
    }


    private class AdvancedSettings {
        //    {"ClosePerformAfterWorkflowAnswer":false,"QuestionMandatorySchemaID":null,"MandatoryQuestionsValidationMode":1,"ReassignResponsibleForCurrentStage":false}
        @SerializedName("ClosePerformAfterWorkflowAnswer")
        public boolean closePerformAfterWorkflowAnswer;

        @SerializedName("QuestionMandatorySchemaID")
        public Long questionMandatorySchemaID; //can be null

        @SerializedName("MandatoryQuestionsValidationMode")
        public int mandatoryQuestionsValidationMode;

        @SerializedName("ReassignResponsibleForCurrentStage")
        public boolean reassignResponsibleForCurrentStage;


        public boolean isClosePerformAfterWorkflowAnswer() {
            return closePerformAfterWorkflowAnswer;
        }

        public Long getQuestionMandatorySchemaID() {
            return questionMandatorySchemaID;
        }

        public int getMandatoryQuestionsValidationMode() {
            return mandatoryQuestionsValidationMode;
        }

        public boolean isReassignResponsibleForCurrentStage() {
            return reassignResponsibleForCurrentStage;
        }
    }

}
