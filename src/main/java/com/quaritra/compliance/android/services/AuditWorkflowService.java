package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateStage;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.events.WorkflowChangedEvent;
import com.quaritra.compliance.android.exceptions.AuditWorkflowException;
import com.quaritra.compliance.android.json.entities.EventTemplateStep;
import com.quaritra.compliance.android.json.entities.EventWorkflowStage;
import com.quaritra.compliance.android.parsers.EventWorkflowStagesParser;
import com.google.common.base.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The event workflow of an audit. The workflow follows the stages of the audit's event template
 * (EventTemplateStage, in position order), each with its steps (EventTemplateStep). The stages
 * started so far are kept, in template order, as JSON in {@code Audit.stages} (read by
 * EventWorkflowStagesParser): initiating the workflow starts the next stage with the chosen
 * responsible party, reversing it removes the last started stage.
 */
public class AuditWorkflowService {
    /** Sentinels of "all groups" and "all auditees". */
    private static final long ALL_GROUPS_ID = -2L;
    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";

    private static AuditWorkflowService instance;

    private AuditWorkflowService() {
    }

    public static synchronized AuditWorkflowService getInstance() {
        if (instance == null) {
            instance = new AuditWorkflowService();
        }
        return instance;
    }

    /**
     * The event template has stages and every stage has a step for a responsible party.
     */
    public boolean isStepsHaveResponsible(String eventTemplateId) {
        if (Strings.isNullOrEmpty(eventTemplateId)) {
            return false;
        }
        List<EventTemplateStage> stages = EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplateId);
        if (stages.isEmpty()) {
            return false;
        }
        for (EventTemplateStage stage : stages) {
            if (getSteps(stage).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The current stage: the last one started and not reverted; null when none has started.
     */
    public EventWorkflowStage getLastStage(List<EventWorkflowStage> stages) {
        EventWorkflowStage last = null;
        for (EventWorkflowStage stage : stages) {
            if (isStarted(stage)) {
                last = stage;
            }
        }
        return last;
    }

    /**
     * Selects the event template of a new audit (one of its group linked to its form) and saves
     * the audit with it.
     */
    public void createAuditWorkflow(Audit audit) {
        if (!Strings.isNullOrEmpty(audit.eventTemplateId)) {
            return;
        }
        EventTemplate eventTemplate = selectEventTemplate(audit);
        if (eventTemplate == null) {
            return;
        }
        audit.eventTemplateId = eventTemplate.eventTemplateId;
        AuditHelper.getInstance().createOrUpdate(audit, new Date());
    }

    /**
     * Users who can be responsible for the current step: the users of the audit's group and
     * auditee.
     */
    public List<User> getUsers(AuditBundle bundle) {
        Audit audit = bundle.getAudit();
        long groupId = audit.groupId == null ? ALL_GROUPS_ID : audit.groupId;
        String auditeeId = audit.auditeeId == null ? ALL_AUDITEES_ID : audit.auditeeId;
        return new ArrayList<>(UserHelper.getInstance().getUsersByGroupAndAuditee(groupId, auditeeId));
    }

    /**
     * The first step of the stage to be started next.
     *
     * @throws AuditWorkflowException when the audit has no event template, every stage has started
     * or the stage has no step
     */
    public EventTemplateStep getCurrentStep(AuditBundle bundle) {
        EventTemplateStage stage = getNextStage(bundle.getAudit());
        if (stage == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps, "no workflow step to start");
        }
        List<com.quaritra.compliance.android.database.entities.EventTemplateStep> steps = getSteps(stage);
        if (steps.isEmpty()) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps, "no workflow step to start");
        }
        com.quaritra.compliance.android.database.entities.EventTemplateStep templateStep = steps.get(0);
        EventTemplateStep step = new EventTemplateStep();
        step.id = templateStep.eventTemplateStepId;
        step.name = templateStep.name;
        // a single responsible party is chosen for the step
        step.allSelected = false;
        return step;
    }

    /**
     * Starts the next stage of the workflow with the audit's workflow responsible party and saves
     * the audit with its answers.
     *
     * @throws AuditWorkflowException when there is no stage to start or no responsible party
     */
    public void initiateAuditWorkflow(AuditBundle bundle) {
        Audit audit = bundle.getAudit();
        EventTemplateStage stage = getNextStage(audit);
        if (stage == null || audit.workflowActionResponsibleParty == null) {
            throw new AuditWorkflowException(R.string.auditWorkflowServiceNeedSelectResponsiblePartyForWorkflowSteps,
                    stage == null ? "no workflow stage to start" : "no workflow responsible party");
        }
        List<com.quaritra.compliance.android.database.entities.EventTemplateStep> steps = getSteps(stage);
        try {
            JSONArray stages = readStages(audit);
            JSONObject stageJson = new JSONObject();
            stageJson.put("ID", stage.eventTemplateStageID);
            stageJson.put("Name", stage.name);
            stageJson.put("ReverseStageID", JSONObject.NULL);
            stageJson.put("ReverseCustomReportID", JSONObject.NULL);
            stageJson.put("SendedCustomReportID", JSONObject.NULL);
            stageJson.put("Duration", 0);
            stageJson.put("StartDateSource", 0);
            stageJson.put("CompletionRule", 0);
            stageJson.put("StartedDateTime", Constants.ISO_FULL_DATE_FORMAT.format(new Date()));
            stageJson.put("OnScreenReviewOfActionNotification", false);
            stageJson.put("IsReversible", true);
            stageJson.put("EnableNotifications", false);
            stageJson.put("GenerateEventLabel", false);
            JSONArray stepsJson = new JSONArray();
            for (com.quaritra.compliance.android.database.entities.EventTemplateStep step : steps) {
                JSONObject stepJson = new JSONObject();
                stepJson.put("ID", step.eventTemplateStepId);
                stepJson.put("Name", step.name);
                stepJson.put("ResponsibleParty", audit.workflowActionResponsibleParty);
                stepsJson.put(stepJson);
            }
            stageJson.put("Steps", stepsJson);
            stages.put(stageJson);
            audit.stages = stages.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("cannot write workflow stages of audit " + audit.auditId, e);
        }
        Timber.d("audit %s: workflow stage %s started", audit.auditId, stage.eventTemplateStageID);
        AuditHelper.getInstance().createOrUpdate(audit, new Date());
        AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
        bundle.loadWorkflowData();
    }

    /**
     * Reverts the current stage: it is removed from the audit's stages, the answer takes the stage's
     * id and the audit is saved with its answers.
     *
     * @throws AuditWorkflowException when no stage has started or the current one is not reversible
     */
    public void reverseAuditWorkflow(AuditBundle bundle, AuditAnswerWrapper answer) {
        Audit audit = bundle.getAudit();
        List<EventWorkflowStage> stages = parseStages(audit);
        EventWorkflowStage current = getLastStage(stages);
        if (current == null || !current.isReversible) {
            throw new AuditWorkflowException(R.string.commonError,
                    current == null ? "no workflow stage to reverse" : "workflow stage is not reversible");
        }
        try {
            JSONArray stagesJson = readStages(audit);
            JSONArray remaining = new JSONArray();
            int index = stages.indexOf(current);
            for (int i = 0; i < stagesJson.length(); i++) {
                if (i != index) {
                    remaining.put(stagesJson.get(i));
                }
            }
            audit.stages = remaining.toString();
        } catch (JSONException e) {
            throw new IllegalStateException("cannot write workflow stages of audit " + audit.auditId, e);
        }
        answer.setAnswerValue(current.id);
        Timber.d("audit %s: workflow stage %s reversed", audit.auditId, current.id);
        AuditHelper.getInstance().createOrUpdate(audit, new Date());
        AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
        bundle.loadWorkflowData();
    }

    /**
     * The value of the workflow answer: the name of the step to be started.
     */
    public String getAnswerValueForCurrentWorkflowStep(AuditBundle bundle) {
        return Strings.nullToEmpty(getCurrentStep(bundle).name);
    }

    /**
     * Saves the audit; while no stage has started, its event template is selected again and a
     * change is announced with a {@link WorkflowChangedEvent}.
     */
    public void checkWorkflow(AuditBundle bundle) {
        Audit audit = bundle.getAudit();
        if (getLastStage(parseStages(audit)) == null) {
            EventTemplate eventTemplate = selectEventTemplate(audit);
            if (eventTemplate != null && !eventTemplate.eventTemplateId.equals(audit.eventTemplateId)) {
                audit.eventTemplateId = eventTemplate.eventTemplateId;
                final WorkflowChangedEvent event = new WorkflowChangedEvent(eventTemplate.name);
                // the subscriber shows a toast, so the event is delivered on the UI thread
                CmoApplication.getInstance().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        CmoApplication.getInstance().getEventBus().post(event);
                    }
                });
            }
        }
        AuditHelper.getInstance().createOrUpdate(audit, new Date());
    }

    /**
     * An event template of the audit's group that is linked to the audit's form, or null.
     */
    private EventTemplate selectEventTemplate(Audit audit) {
        for (EventTemplate eventTemplate : EventTemplateHelper.getInstance().getEventTemplatesByAuditGroups(audit)) {
            if (EventTemplateQTemplateHelper.getInstance()
                    .getEventTemplateQTemplate(String.valueOf(audit.qTemplateId), eventTemplate.eventTemplateId) != null) {
                return eventTemplate;
            }
        }
        return null;
    }

    /**
     * The template stage after the started ones, null when all have started.
     */
    private EventTemplateStage getNextStage(Audit audit) {
        if (Strings.isNullOrEmpty(audit.eventTemplateId)) {
            return null;
        }
        List<EventTemplateStage> templateStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(audit.eventTemplateId);
        int started = 0;
        for (EventWorkflowStage stage : parseStages(audit)) {
            if (isStarted(stage)) {
                started++;
            }
        }
        return started < templateStages.size() ? templateStages.get(started) : null;
    }

    private static boolean isStarted(EventWorkflowStage stage) {
        return !stage.reverted && !Strings.isNullOrEmpty(stage.startedDateTime) && !"null".equals(stage.startedDateTime);
    }

    private static List<EventWorkflowStage> parseStages(Audit audit) {
        if (Strings.isNullOrEmpty(audit.stages)) {
            return Collections.emptyList();
        }
        return EventWorkflowStagesParser.parse(audit);
    }

    private static JSONArray readStages(Audit audit) throws JSONException {
        return Strings.isNullOrEmpty(audit.stages) ? new JSONArray() : new JSONArray(audit.stages);
    }

    private static List<com.quaritra.compliance.android.database.entities.EventTemplateStep> getSteps(EventTemplateStage stage) {
        try {
            CMOBaseDaoImpl<com.quaritra.compliance.android.database.entities.EventTemplateStep, String> dao =
                    new CMOBaseDaoImpl<>(HelperFactory.getHelper().getConnectionSource(),
                            com.quaritra.compliance.android.database.entities.EventTemplateStep.class);
            return dao.queryBuilder().where()
                    .eq(com.quaritra.compliance.android.database.entities.EventTemplateStep.COL_EVENT_TEMPLATE_STAGE,
                            stage.eventTemplateStageID)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get steps of event template stage", e);
        }
    }
}
