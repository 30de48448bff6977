/*
 * Validates, completes, groups, sync-filters and deletes audits stored on the device. The
 * validation methods collect visible mandatory questions that have no answered or completed-form
 * response, together with mandatory responses that are still empty, and post an event on the
 * application EventBus describing what blocks the user before returning false. Completion saves
 * the audit structure, stamps the completion time and status, and marks the audit for upload.
 * During sync, server summaries are compared with local modified times; each audit that must be
 * refetched has its whole local structure deleted in a single batch, with child rows removed
 * before the rows whose ids are needed to find them.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.helpers.AttachmentPinpointHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditConfidentialUserHelper;
import com.quaritra.compliance.android.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.AuditLostTimeHelper;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditorQSectionAuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.ReferenceHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.auditModule.AuditItemRequest;
import com.quaritra.compliance.android.dto.auditModule.AuditShortModel;
import com.quaritra.compliance.android.events.MandatoryQuestionsNotAnsweredEvent;
import com.quaritra.compliance.android.events.MandatoryResponsesNotAnsweredEvent;
import com.quaritra.compliance.android.utils.BushTree;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AuditService {
    /**
     * Created lazily by getInstance; the methods in this class are static and do not use it.
     */
    private static AuditService instance;

    public static AuditService getInstance() {
        if (instance == null) {
            instance = new AuditService();
        }
        return instance;
    }

    /**
     * Passes visible questions only; a null element throws NullPointerException instead of being
     * skipped.
     */
    private static final Predicate<AuditQuestion> ACTIVE_QUESTION = question -> Objects.requireNonNull(question).isVisible(true);
    private static final Predicate<AuditQSection> ACTIVE_SECTION = section -> Objects.requireNonNull(section).isVisible();
    /**
     * A response counts as missing when it is mandatory, visible, not answered and not a completed
     * form; all four conditions must hold.
     */
    public static final Predicate<AuditAnswerWrapper> NOT_ANSWERED_MANDATORY_RESPONSE = wrapper -> Objects.requireNonNull(wrapper).isMandatory &&
        AuditAnswerService.IS_VISIBLE.apply(wrapper) && !AuditAnswerService.IS_ANSWERED.apply(wrapper) &&
        !AuditAnswerService.IS_COMPLETE_FORM.apply(wrapper);

    /**
     * Check audit for mandatory questions are filled or not before moving to the next section
     *
     * @param bundle Bundle with audit related data
     * @param auditQSection Section to check
     * @param skipMandatoryCheck Flag to skip the mandatory Q check
     * @return True if all mandatory questions are filled
     */
    public static boolean canMoveToNextSection(AuditBundle bundle, AuditQSection auditQSection, Boolean skipMandatoryCheck) {
        Collection<AuditAnswerWrapper> possibleMandatoryAnswers = new ArrayList<>();
        // These are only the visible questions; the filter on isMandatory happens inside
        // getNotAnsweredMandatoryQuestions.
        Collection<AuditQuestion> mandatoryQuestions = Collections2.filter(bundle.getQuestions(auditQSection), ACTIVE_QUESTION);
        Collection<AuditQuestion> notAnsweredMandatoryQuestions = getNotAnsweredMandatoryQuestions(
                mandatoryQuestions, possibleMandatoryAnswers, bundle);
        final Collection<AuditQuestion> necessaryQuestions = new ArrayList<>(notAnsweredMandatoryQuestions);

        EventBus eventBus = CmoApplication.getInstance().getEventBus();
        // The event is posted only when moving is blocked; with skipMandatoryCheck set, the method
        // returns true even when questions are missing.
        if (necessaryQuestions.size() > 0 && !skipMandatoryCheck) {
            eventBus.post(new MandatoryQuestionsNotAnsweredEvent(necessaryQuestions));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Check if audit can be completed: required questions are filled, mandatory responses are not empty
     *
     * @param bundle Bundle with audit related data
     * @return True if audit is ok to be completed
     */
    public static boolean canBeCompleted(AuditBundle bundle) {
        // A null bundle cannot be completed.
        if (bundle == null) {
            return false;
        }
        Collection<AuditQSection> visibleSections = Collections2.filter(bundle.getAuditSectionsList(), ACTIVE_SECTION);
        Collection<AuditQuestion> mandatoryQuestions = new ArrayList<>();
        Collection<AuditAnswerWrapper> possibleMandatoryAnswers = new ArrayList<>();
        // Checks visible questions of visible sections only, and gathers every answer of those
        // questions into possibleMandatoryAnswers for the response check below.
        for (AuditQSection section : visibleSections) {
            Collection<AuditQuestion> currentMandatoryQuestions = Collections2.filter(bundle.getQuestions(section), ACTIVE_QUESTION);
            mandatoryQuestions.addAll(getNotAnsweredMandatoryQuestions(currentMandatoryQuestions, possibleMandatoryAnswers, bundle));
        }
        EventBus eventBus = CmoApplication.getInstance().getEventBus();
        // Missing questions are reported first; responses are checked only when no question
        // blocks, so at most one event is posted per call.
        if (mandatoryQuestions.size() > 0) {
            eventBus.post(new MandatoryQuestionsNotAnsweredEvent(mandatoryQuestions));
            return false;
        }
        Collection<AuditAnswerWrapper> mandatoryAnswers = Collections2.filter(possibleMandatoryAnswers, NOT_ANSWERED_MANDATORY_RESPONSE);
        if (mandatoryAnswers.size() > 0) {
            eventBus.post(new MandatoryResponsesNotAnsweredEvent(mandatoryAnswers));
            return false;
        }
        return true;
    }

    /**
     * Set completed datetime of audit, make database update and set "for sync" status
     *
     * @param bundle Current audit bundle with data
     */
    public static void completeAudit(AuditBundle bundle) {
        // The bundle's structure is written before the audit row, so the saved data is in the
        // database when the audit is marked for sync.
        AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
        Date completedDateTime = new Date();
        Audit thisAudit = bundle.getAudit();
        thisAudit.completedDateTime = completedDateTime;
        // Looks up the status whose code is 5; the helper's result is dereferenced directly, so
        // that status row must exist.
        thisAudit.specificStatusID = SpecificAuditStatusHelper.getInstance().getStatusByCode(5L).specificAuditStatusId;
        // Marks the audit to be uploaded on the next sync.
        thisAudit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
        AuditHelper.getInstance().createOrUpdate(thisAudit);
    }

    /**
     * A question is listed when it is mandatory and none of its answers is answered or a completed
     * form. Every answer of every passed question, mandatory or not, is appended to the caller's
     * possibleAnswers. Example: a mandatory question has two blank answers, so the question is
     * listed and both answers are added.
     */
    public static Collection<AuditQuestion> getNotAnsweredMandatoryQuestions(
            Collection<AuditQuestion> mandatoryQuestions, Collection<AuditAnswerWrapper> possibleAnswers, AuditBundle bundle) {
        Collection<AuditQuestion> unansweredMandatoryQuestions = new ArrayList<>();
        for (AuditQuestion question : mandatoryQuestions) {
            List<AuditAnswerWrapper> questionMandatoryAnswers = bundle.getAnswers(question);
            if (question.isMandatory && !Iterables.any(questionMandatoryAnswers, AuditAnswerService.IS_ANSWERED)
                    && !Iterables.any(questionMandatoryAnswers, AuditAnswerService.IS_COMPLETE_FORM)) {
                unansweredMandatoryQuestions.add(question);
            }
            possibleAnswers.addAll(questionMandatoryAnswers);
        }
        return unansweredMandatoryQuestions;
    }

    public static Map<QTemplate, List<Audit>> getAuditsByQtemplates(BushTree parameters, long qTemplateId, String keyword,
                                                             SpecificAuditStatus status, Date startDate, Date endDate) {
        List<Audit> audits = AuditHelper.getInstance().getAuditsModern(parameters, qTemplateId, keyword, status, startDate, endDate);
        Set<Long> qTempateIds = new HashSet<>();
        Map<Long, List<Audit>> tempMap = new HashMap<>();
        // Groups the audits by template id and collects the distinct ids so that the templates can
        // be loaded in one query.
        for (Audit audit : audits) {
            if (!tempMap.containsKey(audit.qTemplateId)) {
                tempMap.put(audit.qTemplateId, new ArrayList<Audit>());
            }
            Objects.requireNonNull(tempMap.get(audit.qTemplateId)).add(audit);
            qTempateIds.add(audit.qTemplateId);
        }
        List<QTemplate> templates = QTemplateHelper.getInstance().queryForIds(qTempateIds);
        Map<QTemplate, List<Audit>> result = new HashMap<>();
        // Templates that the query does not return are left out of the result, together with their
        // audits.
        for (QTemplate temlate : templates) {
            result.put(temlate, tempMap.get(temlate.qTemplateId));
        }
        // These clears empty only the local working collections, including the list returned by
        // the helper; the lists in the result stay filled.
        tempMap.clear();
        qTempateIds.clear();
        templates.clear();
        audits.clear();
        return result;
    }

    /**
     * Returns audits list which have to be updated
     *
     * @param audits - all audits
     * @return audits which have to be updated
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] audits) {

        Map<String, Date> idAuditModifiedDateTime = new HashMap<>();
        // Local modified times keyed by audit id, loaded once for the whole batch.
        Map<String, Date> auditDatesFullList = AuditHelper.getInstance().getAllAuditsModifiedDateTime();

        for (BaseShortModel audit : audits) {
            // Every element is cast to AuditShortModel, so any other BaseShortModel subtype throws
            // ClassCastException.
            Date localDate = auditDatesFullList.get(((AuditShortModel) audit).auditId);
            Date lastUpdateDate = CmoApplication.getSettings().getLastSyncTime();
            // Audits not stored locally are always requested.
            if (localDate == null) {
                idAuditModifiedDateTime.put(((AuditShortModel) audit).auditId, ((AuditShortModel) audit).modifiedDateTime);
                continue;
            }
            // Example: local 10:00 and server 11:00 means the server copy is newer, so it is
            // refetched. Local 12:00, server 11:00 and last sync 10:30 means it is refetched too.
            // With server 10:00 instead, the local copy is kept. Equal times never trigger a
            // refetch.
            if (localDate.before(((AuditShortModel) audit).modifiedDateTime) ||//server copy is newer than the local one
                    //local copy is newer, but the server copy was modified after the last sync
                    (localDate.after(((AuditShortModel) audit).modifiedDateTime) &&
                            (((AuditShortModel) audit).modifiedDateTime.after(lastUpdateDate)))) {
                // The local structure is removed before the audit is requested again, so the
                // refetched copy replaces it entirely.
                deleteAuditStructure(((AuditShortModel) audit).auditId);
                idAuditModifiedDateTime.put(((AuditShortModel) audit).auditId, ((AuditShortModel) audit).modifiedDateTime);
            }
        }

        // The request order follows HashMap key iteration, not the order of the input array.
        BaseItemRequest[] result = new BaseItemRequest[idAuditModifiedDateTime.size()];
        int i = 0;
        for (String key : idAuditModifiedDateTime.keySet()) {
            result[i++] = new AuditItemRequest(key);
        }
        return result;
    }

    /**
     * Deletes the audit and all data linked to it in one batch.
     *
     * @param qAuditIdToDelete id of the audit to delete
     */
    public static void deleteAuditStructure(final String qAuditIdToDelete) {
        try {
            // All deletions run inside one batch call. A SQLException from it is rethrown as
            // IllegalStateException, so callers do not get a checked exception.
            AuditHelper.getInstance().callBatchTasks(() -> {
                AuditorQSectionAuditQSectionHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditQSectionHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditAnswerHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditClassCategoryHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditConfidentialUserHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditCustomFieldHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditWorkflowClassCategoryHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditPartyInvolvedHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                AuditQCategoryHelper.getInstance().deleteByAudit(qAuditIdToDelete);
                IncidentLossTypeRiskHelper.getInstance().deleteByAudit(qAuditIdToDelete);

                deleteAuditAnswerStructure(qAuditIdToDelete);
                // Runs before the section structure and the audit row are deleted; its own
                // children are found through question ids, which can be read only while the
                // question rows exist.
                deleteAuditQuestionStructure(qAuditIdToDelete);
                deleteAuditQSectionStructure(qAuditIdToDelete);

                // The audit row itself is deleted last, after everything that references it.
                AuditHelper.getInstance().deleteById(qAuditIdToDelete);
                return null;
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Reads the question ids first, because hyperlinks, lost time entries, references and
     * attachments are deleted by question id, and the questions are deleted only after them. An
     * audit with no questions is a no-op.
     */
    private static void deleteAuditQuestionStructure(final String qAuditIdToDelete) {
        List<AuditQuestion> questions = AuditQuestionHelper.getInstance().getByAudit(qAuditIdToDelete);
        if (questions == null || questions.isEmpty()) {
            return;
        }
        List<String> questionIds = new ArrayList<>();
        for (AuditQuestion question : questions) {
            questionIds.add(question.auditQuestionId);
        }
        AuditHyperlinkHelper.getInstance().deleteByQuestionIds(questionIds);
        AuditLostTimeHelper.getInstance().deleteByQuestionIds(questionIds);
        ReferenceHelper.getInstance().deleteByQuestionIds(questionIds);
        deleteAttachmentStructure(questionIds);
        AuditQuestionHelper.getInstance().deleteForAudit(qAuditIdToDelete);
    }

    /**
     * Attachment pinpoints are deleted by attachment id before the attachments themselves, because
     * the attachment ids are read from the attachment rows.
     */
    private static void deleteAttachmentStructure(final List<String> questionIds) {
        final List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().getByAuditQuestionIds(questionIds);
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        List<String> attachmentIds = new ArrayList<>();
        for (AuditAttachment attachment : attachments) {
            attachmentIds.add(attachment.auditAttachmentId);
        }
        AttachmentPinpointHelper.getInstance().deleteByAttachmentIds(attachmentIds);
        AuditAttachmentHelper.getInstance().deleteByIds(attachmentIds);
    }

    private static void deleteAuditAnswerStructure(final String qAuditId) {
        AuditAnswerHelper.getInstance().getByAudit(qAuditId);
        AuditAnswerHelper.getInstance().deleteByAudit(qAuditId);
    }

    private static void deleteAuditQSectionStructure(final String qAuditIdToDelete) {
        List<AuditQSection> sections = AuditQSectionHelper.getInstance().getByAuditId(qAuditIdToDelete);
        if (sections == null || sections.isEmpty()) {
            return;
        }

        List<String> auditSecId = new ArrayList<>();
        for (AuditQSection section : sections) {
            auditSecId.add(section.auditQSectionId);
        }
    }
}
