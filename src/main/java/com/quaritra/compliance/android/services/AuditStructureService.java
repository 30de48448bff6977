/*
 * Persists an in-memory audit bundle to the local database, rolls back pending attachment edits,
 * deletes a whole audit with its dependent rows, and bulk-fills answers with comply or
 * not-applicable responses. saveAuditStructureToDb walks sections, then questions, then answers.
 * It writes only questions that carry some data, and only sections that hold a written question,
 * have child sections or are copies. It then rebuilds the audit's category rows from the template
 * and saves class categories and involved parties. The singleton keeps one shared risk list:
 * saveAnswers refills it, and the save method reads it afterwards to choose between a workflow
 * check and a plain audit update.
 */
package com.quaritra.compliance.android.services;

import android.util.Pair;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.QCategory;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AttachmentPinpointHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.AuditLostTimeHelper;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionGroupClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.android.database.helpers.QCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.ReferenceHelper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.events.AuditDeletedEvent;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class AuditStructureService {

    /**
     * Held in a static field once getInstance creates it, so every caller shares the same risk
     * list below.
     */
    private static AuditStructureService instance;
    /**
     * Shared between saveAnswers, which clears and refills it on each call, and
     * saveAuditStructureToDb, which reads it after the section loop; at that point it holds only
     * what the most recent saveAnswers call collected.
     */
    private ArrayList<IncidentLossTypeRisk> incidentLossTypeRiskList = new ArrayList<>();

    public static AuditStructureService getInstance() {
        if (instance == null) {
            instance = new AuditStructureService();
        }
        return instance;
    }

    private AuditStructureService() {
    }

    /**
     * Clears the bundle's attachment backups when an audit is opened, the same step the save
     * method takes first.
     */
    public void onAuditLoaded(AuditBundle bundle) {
        AttachmentBackupService.clearAuditBackups(bundle);
    }

    /**
     * Every row created or updated in one call is stamped with the single modifiedDate taken
     * below, so one save gives all its rows the same modified time.
     */
    public void saveAuditStructureToDb(AuditBundle bundle) {
        // what is saved is what a later discard goes back to
        AttachmentBackupService.clearAuditBackups(bundle);
        Audit audit = bundle.getAudit();
        // The template is needed only after the section loop, to rebuild the audit's category rows
        // from the template's categories.
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(audit.qTemplateId);
        Date modifiedDate = new Date();
        Boolean isAnySectionSaved = false;
        Boolean isAnyQuestionChanged = false;
        // Cleared up front so that, if no question has answers, the list stays empty and the audit
        // row is updated directly instead of going through the workflow check.
        incidentLossTypeRiskList.clear();

        List<AuditQSection> sections = bundle.getAuditSectionsList();
        for (AuditQSection section : sections) {
            // Reset for each section so that each section decides on its own whether any of its
            // questions was written.
            isAnyQuestionChanged = false;

            List<AuditQuestion> questions = bundle.getQuestions(section);
            // A section with no question list skips straight to the section decision below, where
            // it is saved only if it has child sections or is a copy.
            if (questions != null) {
                for (AuditQuestion question : questions) {
                    Boolean isAnyAnswerFilled;
                    Boolean isAnyActionCreated;
                    Boolean isAnyAttachmentCreated;
                    Boolean isAnyReferenceCreated;
                    Boolean isAnyFindingsCreated;
                    Boolean isAnySavedAfterLostTime;

                    // Any non-null list counts as filled, even an empty one, because the test is
                    // only against null; saveAnswers then writes only the entries that need
                    // saving.
                    List<AuditAnswerWrapper> answers = bundle.getAnswers(question);
                    if (answers != null) {
                        isAnyAnswerFilled = true;
                        saveAnswers(modifiedDate, question, answers);
                    } else {
                        isAnyAnswerFilled = false;
                    }
                    // References and attachment edits are applied before the counts below, so
                    // attachments removed in this save are no longer counted and added ones are.
                    isAnyReferenceCreated = saveReferences(bundle, question);
                    saveAttachments(bundle, question);

                    long actionsCount = ActionHelper.getInstance().countActionsOfAuditQuestion(question);
                    isAnyActionCreated = actionsCount > 0;

                    // The count comes from the database rather than from saveAttachments' return
                    // value, and a stored hyperlink also counts as an attachment.
                    isAnyAttachmentCreated = AuditAttachmentHelper.getInstance().countAttachmentsOfQuestion(question) > 0;
                    if (AuditHyperlinkHelper.getInstance().countHyperlinkOfQuestion(question.auditQuestionId) > 0) {
                        isAnyAttachmentCreated = true;
                    }
                    isAnyFindingsCreated = FindingHelper.getInstance().count(question) > 0;
                    // A null isSaved is treated as false.
                    isAnySavedAfterLostTime = question.isSaved != null && question.isSaved;

                    if (isAnyAnswerFilled || isAnyActionCreated || isAnyAttachmentCreated || isAnyReferenceCreated || question.isModify ||
                            isAnyFindingsCreated || isAnySavedAfterLostTime) {
                        // The section id is set before the write so the stored question points at
                        // the section it was saved under.
                        question.auditQSectionId = section.auditQSectionId;
                        AuditQuestionHelper.getInstance().createOrUpdate(question, modifiedDate);
                        question.updateAnswers();
                        isAnyQuestionChanged = true;
                    }
                }
            }

            // Example: section A has no written question, but section B has auditQSectionParentId
            // equal to A's id; hasChildSection becomes true and A is still written, so the parent
            // of a stored child exists.
            if (!isAnyQuestionChanged) {
                boolean hasChildSection = false;
                for (AuditQSection sect : sections) {
                    if (section.auditQSectionId.equals(sect.auditQSectionParentId)) {
                        hasChildSection = true;
                        break;
                    }
                }
                if (hasChildSection || section.isCopy) {
                    AuditQSectionHelper.getInstance().createOrUpdate(section, modifiedDate);
                    isAnySectionSaved = true;
                }
            } else {
                AuditQSectionHelper.getInstance().createOrUpdate(section, modifiedDate);
                isAnySectionSaved = true;
            }

        }

        // The audit row is touched only when at least one section was written; a non-empty risk
        // list routes to AuditWorkflowService.checkWorkflow instead of the direct update.
        if (isAnySectionSaved) {
            if (incidentLossTypeRiskList != null && incidentLossTypeRiskList.size() != 0)
                AuditWorkflowService.getInstance().checkWorkflow(bundle);
            else
                AuditHelper.getInstance().createOrUpdate(audit, modifiedDate);
        }
        // Each save builds one audit category per template category with a freshly generated id,
        // copying the score flag, name and template parent link.
        Collection<QCategory> templateQCategories = QCategoryHelper.getInstance().get(qTemplate);
        ArrayList<AuditQCategory> auditQCategories = new ArrayList<>(templateQCategories.size());
        // Parents are resolved in a second pass because a parent may come after its child in the
        // template's iteration order; each pair holds the child's new id and its parent's template
        // id.
        final ArrayList<Pair<String, Long>> parentList = new ArrayList<>(templateQCategories.size());
        for (QCategory category : templateQCategories) {
            AuditQCategory auditQCategory = new AuditQCategory();

            auditQCategory.auditId = audit.auditId;
            auditQCategory.auditQCategoryId = UUID.randomUUID().toString();
            auditQCategory.isScoreCheck = category.isScoreCheck;
            auditQCategory.createdDateTime = modifiedDate;
            auditQCategory.modifiedDateTime = modifiedDate;
            auditQCategory.qCategoryId = category.qCategoryId;
            auditQCategory.parentQCategoryId = category.parentQCategoryId;
            auditQCategory.qCategoryName = category.qCategoryName;
            if (auditQCategory.parentQCategoryId != null)
                parentList.add(Pair.create(auditQCategory.auditQCategoryId, auditQCategory.parentQCategoryId));

            auditQCategories.add(auditQCategory);
        }
        // Example: template category 7 has parent 3; the first find returns the audit category
        // built from template category 3, and the child gets that row's generated id as
        // parentAuditQCategoryId. Iterables.find throws NoSuchElementException if a parent id is
        // not among this template's categories.
        for (final Pair<String, Long> parentPair : parentList) {
            AuditQCategory parentCategory = Iterables.find(auditQCategories, new Predicate<AuditQCategory>() {
                @Override
                public boolean apply(AuditQCategory cat) {
                    // The boxed parent id is unboxed so the ids are compared by value, not by
                    // reference.
                    return cat.qCategoryId == parentPair.second.longValue();
                }
            });
            AuditQCategory childCategory = Iterables.find(auditQCategories, new Predicate<AuditQCategory>() {
                @Override
                public boolean apply(AuditQCategory cat) {
                    return cat.auditQCategoryId.equalsIgnoreCase(parentPair.first);
                }
            });
            childCategory.parentAuditQCategoryId = parentCategory.auditQCategoryId;
        }
        // Written only after every parent link has been resolved, so each row is stored with its
        // final parent id.
        for (AuditQCategory qcategory : auditQCategories) {
            AuditQCategoryHelper.getInstance().createOrUpdate(qcategory);
        }

        // Class categories and involved parties are saved after the audit rows, and the event and
        // action checks come last, once all writes are done.
        saveAuditClassesCategories(bundle);
        savePartyInvolved(bundle, modifiedDate);
        CmoApplication.getInstance().getEventBus().post(new IsAnswerValueChangedEvent(false));
        ActionManagementProcessService.checkActionsRelatedToAuditWorkflow(audit.auditId);
    }

    /**
     * Returns true if any answer row was written or the question's not-applicable flag changed;
     * the caller does not use the return value.
     */
    private Boolean saveAnswers(Date date, AuditQuestion question, List<AuditAnswerWrapper> answers) {
        Boolean answerWasSaved = false;
        incidentLossTypeRiskList.clear();

        for (AuditAnswerWrapper answer : answers) {
            // Only answers flagged as needing a save are written, each first stamped with its
            // owning question's id.
            if (answer.isNeedToBeSaved()) {
                answer.auditQuestionId = question.auditQuestionId;
                AuditAnswerHelper.getInstance().createOrUpdate(answer, date);
                answerWasSaved = true;
            }
            // A generated answer drives the question's not-applicable flag: the value "Checked"
            // sets it, and an empty value clears it; each change counts as saved.
            if (answer.isGenerated()) {
                if (answer.getAnswerValue().equals("Checked") && !question.isNotApplicable) {
                    question.isNotApplicable = true;
                    answerWasSaved = true;
                }
                if ((answer.getAnswerValue().isEmpty()) && question.isNotApplicable) {
                    question.isNotApplicable = false;
                    answerWasSaved = true;
                }
            }
            // For audits that are not incidents with loss types, risk collection is skipped for
            // every answer.
            if (!question.getSection().getBundle().getAudit().isIncidentWithLossTypes)
                continue;
            // The list is cleared once per call. After the loop it holds the risks that
            // RiskService returned for this question's type 64 or 65 answers.
            // Type 64 maps to risk type 1 and type 65 to risk type 0. Any other type adds nothing.
            if (answer.answerTypeCode == AnswerType.ACTUAL_SEVERITY || answer.answerTypeCode == AnswerType.POTENTIAL_SEVERITY) {
                IncidentLossTypeRisk incidentLossTypeRisk = RiskService.getIncidentLossTypeRisk(answer);
                if (incidentLossTypeRisk != null) {
                    if (answer.answerTypeCode == AnswerType.ACTUAL_SEVERITY) {
                        incidentLossTypeRisk.riskType = 1;
                    } else {
                        incidentLossTypeRisk.riskType = 0;
                    }
                    incidentLossTypeRiskList.add(incidentLossTypeRisk);
                }
            }
        }

        // Each collected risk is upserted by audit id and risk type. Example: an actual-severity
        // risk for audit X finds the stored row with riskType 1, takes over its id and updates it;
        // with no such row a new one is created.
        if (incidentLossTypeRiskList != null) {
            for (int i = 0; i < incidentLossTypeRiskList.size(); i++) {
                IncidentLossTypeRisk oldIncidentLossTypeRisk = IncidentLossTypeRiskHelper.getInstance().getIncidentLossWithAuditIdAndRiskType(incidentLossTypeRiskList.get(i).auditId, incidentLossTypeRiskList.get(i).riskType);
                if (oldIncidentLossTypeRisk != null) {
                    incidentLossTypeRiskList.get(i).incidentLossTypeRiskId = oldIncidentLossTypeRisk.incidentLossTypeRiskId;
                    IncidentLossTypeRiskHelper.getInstance().update(incidentLossTypeRiskList.get(i));
                } else {
                    IncidentLossTypeRiskHelper.getInstance().create(incidentLossTypeRiskList.get(i));
                }
            }

        }

        return answerWasSaved;
    }

    /**
     * Returns false for a null or empty list without touching the database; otherwise it returns
     * true as soon as one reference passes the needsToBeSaved filter.
     */
    private boolean saveReferences(AuditBundle bundle, AuditQuestion question) {
        List<Reference> references = bundle.getReferencesByAuditQuestionId(question.auditQuestionId, false);
        boolean areReferencesSaved = false;
        if (references == null || references.isEmpty()) {
            return false;
        }
        // Iterables.filter gives a lazy view, so the predicate runs while the loop iterates.
        Iterable<Reference> referenceIterable = Iterables.filter(references, referencesThatNeedToBeSaved);
        for (Reference reference : referenceIterable) {
            areReferencesSaved = true;
            // A reference both added and removed in this session is deleted outright; one with an
            // earlier row goes through createOrUpdate, which stores its isDeleted flag with it.
            if (reference.isNew && reference.isDeleted) {
                ReferenceHelper.getInstance().delete(reference);
            } else {
                ReferenceHelper.getInstance().createOrUpdate(reference);
            }
        }
        return areReferencesSaved;
    }

    /**
     * Loads every stored risk row of the audit, drops from that list the one the bundle maps to
     * this answer's id, and deletes the rest.
     */
    private void saveIncidentLossTypeRisk(AuditAnswerWrapper answer) {
        AuditBundle bundle = answer.getQuestion().getSection().getBundle();
        List<IncidentLossTypeRisk> otherORSelectedAnswersIncidentLossTypeRisks = IncidentLossTypeRiskHelper.getInstance().getByAudit(bundle.getAudit().auditId);
        if (bundle.getIncidentLossTypeRisksByAnswers() != null && bundle.getIncidentLossTypeRisksByAnswers().containsKey(answer.auditAnswerId)) {
            otherORSelectedAnswersIncidentLossTypeRisks.remove(bundle.getIncidentLossTypeRisksByAnswers().get(answer.auditAnswerId));
        }
        if (!otherORSelectedAnswersIncidentLossTypeRisks.isEmpty()) {
            IncidentLossTypeRiskHelper.getInstance().delete(otherORSelectedAnswersIncidentLossTypeRisks);
        }
    }

    /**
     * Applies one question's pending removals, then clears that question's pending lists in place
     * so a later save or reverseAttachmentsChanges does not act on them again.
     */
    private boolean saveAttachments(AuditBundle bundle, AuditQuestion question) {
        List<String> removedHyperlinkIds = bundle.getRemovedHyperlinkIds().get(question.auditQuestionId);
        if (removedHyperlinkIds != null) {
            try {
                AuditHyperlinkHelper.getInstance().deleteIds(removedHyperlinkIds);
            } catch (SQLException e) {
                // The SQLException is rethrown unchecked, which aborts the whole save at this
                // question.
                throw new IllegalStateException(e);
            }
        }
        List<String> removedAttachmentIds = bundle.getRemovedAttachmentIds().get(question.auditQuestionId);
        if (removedAttachmentIds != null) {
            for (String id : removedAttachmentIds) {
                // Each removed attachment is loaded by id and deleted through the wrapper rather
                // than by a bulk helper call.
                AttachmentWrapper attachment = new AttachmentWrapper(AuditAttachmentHelper.getInstance().queryForId(id));
                attachment.delete();
            }
        }
        boolean attachmentsChanged =
                (removedHyperlinkIds != null && removedHyperlinkIds.size() > 0)
                        || (removedAttachmentIds != null && removedAttachmentIds.size() > 0)
                        || (bundle.getAddedHyperlinkIds() != null && bundle.getAddedHyperlinkIds().size() > 0)
                        || (bundle.getAddedAttachmentIds() != null && bundle.getAddedAttachmentIds().size() > 0);

        // Clearing comes after the changed flag is computed, because the flag reads these sizes;
        // the map keys remain with empty lists.
        if (removedHyperlinkIds != null)
            removedHyperlinkIds.clear();
        if (removedAttachmentIds != null)
            removedAttachmentIds.clear();

        // Nothing is written for added ids here; clearing them means a later
        // reverseAttachmentsChanges no longer deletes them.
        if (bundle.getAddedAttachmentIds() != null) {
            List<String> addedAttachmentIds = bundle.getAddedAttachmentIds().get(question.auditQuestionId);
            if (addedAttachmentIds != null){
                if ( addedAttachmentIds.size() > 0 ){
                    addedAttachmentIds.clear();
                }
            }
        }
        if (bundle.getAddedHyperlinkIds() != null) {
            List<String> addedHyperlinkIds = bundle.getAddedHyperlinkIds().get(question.auditQuestionId);
            if (addedHyperlinkIds != null){
                if (addedHyperlinkIds.size() > 0) {
                    addedHyperlinkIds.clear();
                }
            }
        }
        return attachmentsChanged;
    }

    /**
     * Parties pending creation are stamped and upserted. Pending deletions that were never stored
     * are removed; older ones are soft-deleted by setting isDeleted and updating. The pending maps
     * are not cleared here.
     */
    private void savePartyInvolved(AuditBundle bundle, Date modifiedDate) {
        AuditPartyInvolvedHelper helper = AuditPartyInvolvedHelper.getInstance();
        for (AuditAnswerWrapper answer : bundle.getNewAuditPartyInvolvedList().keySet()) {
            for (AuditPartyInvolved party : bundle.getNewAuditPartyInvolvedList().get(answer)) {
                party.modifiedDateTime = modifiedDate;
                helper.createOrUpdate(party);
            }
        }
        for (AuditAnswerWrapper answer : bundle.getDeletedAuditPartyInvolvedList().keySet()) {
            for (AuditPartyInvolved party : bundle.getDeletedAuditPartyInvolvedList().get(answer)) {
                if (party.isNew) {
                    helper.delete(party);
                } else {
                    party.modifiedDateTime = modifiedDate;
                    party.isDeleted = true;
                    helper.update(party);
                }
            }
        }
    }

    /**
     * Replaces the stored set: all class categories of the audit are cleared and every one in the
     * bundle is re-created, so an empty bundle list leaves none.
     */
    private void saveAuditClassesCategories(AuditBundle bundle) {
        Audit audit = bundle.getAudit();
        AuditClassCategoryHelper.getInstance().clearForAudit(audit.auditId);
        for (AuditClassCategory auditClassCategory : bundle.getAuditClassCategories()) {
            AuditClassCategoryHelper.getInstance().createOrUpdate(auditClassCategory);
        }
    }

    /**
     * Undoes pending edits for every question: added hyperlinks and attachments are removed,
     * removed ones are unmarked as deleted, and the backups are restored last, after the database
     * rows are reverted.
     */
    public void reverseAttachmentsChanges(AuditBundle bundle) {
        for (String questionId : bundle.getAddedHyperlinkIds().keySet()) {
            try {
                AuditHyperlinkHelper.getInstance().deleteIds(bundle.getAddedHyperlinkIds().get(questionId));
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String questionId : bundle.getRemovedHyperlinkIds().keySet()) {
            for (String id : bundle.getRemovedHyperlinkIds().get(questionId)) {
                AttachmentWrapper attachment = new AttachmentWrapper(AuditHyperlinkHelper.getInstance().queryForId(id));
                // markAsDeleted(false) reverses the soft delete that the removal applied.
                attachment.markAsDeleted(false);
            }
        }

        for (String questionId : bundle.getAddedAttachmentIds().keySet()) {
            for (String id : bundle.getAddedAttachmentIds().get(questionId)) {
                AttachmentWrapper attachment = new AttachmentWrapper(AuditAttachmentHelper.getInstance().queryForId(id));
                attachment.delete();
            }
        }
        for (String questionId : bundle.getRemovedAttachmentIds().keySet()) {
            for (String id : bundle.getRemovedAttachmentIds().get(questionId)) {
                AuditAttachment attachmentEntity = AuditAttachmentHelper.getInstance().queryForId(id);
                // An attachment id whose row no longer exists is skipped.
                if (attachmentEntity != null) {
                    AttachmentWrapper attachment = new AttachmentWrapper(attachmentEntity);
                    attachment.markAsDeleted(false);
                }
            }
        }
        AttachmentBackupService.restoreAuditBackups(bundle);
    }



    /**
     * Used by saveReferences to keep only references flagged as needing a save.
     */
    Predicate<Reference> referencesThatNeedToBeSaved = new Predicate<Reference>() {
        @Override
        public boolean apply(Reference reference) {
            return reference.needsToBeSaved;
        }
    };

    /**
     * Removes sections, miscellaneous rows, questions with their dependents and answers, then the
     * audit row itself, and posts the deletion event only after that row is gone.
     */
    public void deleteStructure(Audit audit) {
        clearSections(audit);
        clearMisc(audit);
        clearQuestions(audit);
        clearAnswers(audit);
        AuditClassCategoryHelper.getInstance().clearForAudit(audit.auditId);
        AuditHelper.getInstance().delete(audit);
        CmoApplication.getInstance().getEventBus().post(new AuditDeletedEvent());
    }

    private void clearSections(Audit audit) {
        List<AuditQSection> sections = AuditQSectionHelper.getInstance().selectByAudit(audit);
        AuditQSectionHelper.getInstance().delete(sections);
    }

    /**
     * Answers live in two stores: the answer rows selected by audit, and a second table deleted by
     * audit id.
     */
    private void clearAnswers(Audit audit) {
        List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(audit);
        AuditAnswerHelper.getInstance().delete(auditAnswers);

        AuditAnswersHelper.getInstance().deleteByAudit(audit.auditId);
    }

    /**
     * The question list is read first and drives the lookup of each dependent: group class
     * categories, attachments, hyperlinks and findings with their custom fields; the question rows
     * are deleted last, after their dependents.
     */
    private void clearQuestions(Audit audit) {
        List<AuditQuestion> questions = AuditQuestionHelper.getInstance().select(audit);
        List<AuditQuestionGroupClassCategory> auditQuestionGroupClassCategories =
                AuditQuestionGroupClassCategoryHelper.getInstance().selectByQuestionsMap(questions);
        AuditQuestionGroupClassCategoryHelper.getInstance().delete(auditQuestionGroupClassCategories);

        List<AuditAttachment> attachments = AuditAttachmentHelper.getInstance().selectByQuestions(questions);
        // Attachments are removed one at a time through the entity's own delete rather than by a
        // bulk helper call.
        for (AuditAttachment attachment : attachments) {
            attachment.delete();
        }
        AuditHyperlinkHelper.getInstance().delete(AuditHyperlinkHelper.getInstance().selectByQuestionList(questions));

        List<Finding> findings = FindingHelper.getInstance().selectByQuestionList(questions);
        for (Finding finding : findings) {
            List<FindingCustomField> customFields = FindingCustomFieldHelper.getInstance().select(finding);
            FindingCustomFieldHelper.getInstance().delete(customFields);
        }
        FindingHelper.getInstance().delete(findings);

        // Actions are found by the related audit id rather than by question, and their custom
        // fields are deleted before the actions.
        List<Action> actions = ActionHelper.getInstance().getByRelatedAudit(audit.auditId);
        for (Action action : actions) {
            ActionCustomFieldHelper customFieldHelper = ActionCustomFieldHelper.getInstance();
            customFieldHelper.delete(customFieldHelper.select(action));
        }

        ActionHelper.getInstance().delete(actions);


        AuditQuestionHelper.getInstance().delete(questions);

    }

    /**
     * Clears rows keyed directly by audit id, such as categories, custom fields, parties, lost
     * time, attachment pinpoints and loss type risks.
     */
    private void clearMisc(Audit audit) {
        AuditQCategoryHelper.getInstance().deleteForAudit(audit.auditId);
        AuditClassCategoryHelper.getInstance().deleteForAudit(audit.auditId);
        List<AuditCustomField> customFields = AuditCustomFieldHelper.getInstance().selectByAudit(audit);
        AuditCustomFieldHelper.getInstance().delete(customFields);
        List<AuditPartyInvolved> involved = AuditPartyInvolvedHelper.getInstance().select(audit);
        AuditPartyInvolvedHelper.getInstance().delete(involved);
        AuditLostTimeHelper lostTimeHelper = AuditLostTimeHelper.getInstance();
        lostTimeHelper.delete(lostTimeHelper.select(audit));
        AttachmentPinpointHelper attachmentPinpointHelper = AttachmentPinpointHelper.getInstance();
        attachmentPinpointHelper.delete(attachmentPinpointHelper.select(audit));
        IncidentLossTypeRiskHelper.getInstance().deleteForAudit(audit.auditId);
    }


    /**
     * Fills active questions with comply responses. With keepFilledAnswers false, existing answers
     * are reset first; with true, only questions that have no filled answer are touched.
     */
    public void answerComplyResponses(List<AuditQSection> sections, AuditBundle bundle, boolean keepFilledAnswers) {
        List<AuditQuestion> questions = new ArrayList<>();
        for (AuditQSection sect : sections) {
            List<AuditQuestion> currentSectionQuestions = bundle.getQuestions(sect);
            Iterable<AuditQuestion> activeQuestions = Iterables.filter(currentSectionQuestions, bundle.ACTIVE_QUESTION);
            questions.addAll(Lists.newArrayList(activeQuestions));
            for (AuditQuestion question : questions) {
                List<AuditAnswerWrapper> answers = bundle.getAnswers(question);
                // The answer list is expected to be non-null here, and a question with no answers
                // is skipped.
                if (answers.isEmpty()) {
                    continue;
                }
                if (!keepFilledAnswers) {
                    resetAnswers(answers);
                    setComplyResponse(answers);
                } else if (!question.isAnyAnswerFilled()) {
                    setComplyResponse(answers);
                }
            }
        }
    }

    /**
     * All check boxes are checked, and each drop-down picks its highest scored value. Among radio
     * buttons only one is checked: with scores 2, 5, 5, the first 5 wins because the test is
     * strict.
     */
    private void setComplyResponse(List<AuditAnswerWrapper> answers) {
        AuditAnswerWrapper currentAnswer = null;
        for (AuditAnswerWrapper answer : answers) {
            if (answer.answerTypeCode == AnswerType.CHECK_BOX) {
                answer.setAnswerValue("Checked");
            } else if (answer.answerTypeCode == AnswerType.RADIO_BUTTON) {
                // keep the highest scored answer of the group
                if (currentAnswer == null || currentAnswer.answerScore < answer.answerScore) {
                    currentAnswer = answer;
                }
            } else if (answer.answerTypeCode == AnswerType.DROP_DOWN || answer.answerTypeCode == AnswerType.EDITABLE_DROPDOWN) {
                answerMaxScoreInDropDown(answer);
            }
        }
        if (currentAnswer != null) {
            currentAnswer.setAnswerValue("Checked");
        }
    }

    /**
     * Parses answerValues as '@'-separated tokens: the first token is skipped and the rest are
     * read as value and score pairs. Example: "h@Good@3@Bad@1" yields Good/3 and Bad/1, and Good
     * is chosen. An odd number of remaining tokens makes parts.next() throw
     * NoSuchElementException, and a non-numeric score throws NumberFormatException.
     */
    private void answerMaxScoreInDropDown(AuditAnswerWrapper answer) {
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            return;
        }
        String answerValues = answer.answerValues;
        // The "@default" marker is removed only for plain drop-downs, before splitting, so it does
        // not become a token.
        if (answer.answerTypeCode == AnswerType.DROP_DOWN && answerValues.contains("@default")) {
            answerValues = answerValues.replace("@default", "");
        }
        Iterator<String> parts = Splitter.on('@').trimResults().split(answerValues).iterator();

        class DropDownItem {
            private String value;
            private Integer score;
        }
        List<DropDownItem> values = new ArrayList<>();
        parts.next();//bypass element
        // remaining parts come in value/score pairs
        while (parts.hasNext()) {
            DropDownItem item = new DropDownItem();
            item.value = parts.next();
            item.score = Integer.parseInt(parts.next());
            values.add(item);
        }
        // On equal scores the first item is kept, because the comparison is strict.
        if (values.size() > 1) {
            DropDownItem max = values.get(0);
            for (int i = 1; i < values.size(); i++) {
                if (max.score < values.get(i).score) {
                    max = values.get(i);
                }
            }
            answer.setAnswerValue(max.value);
        } else if (!values.isEmpty()) {
            answer.setAnswerValue(values.get(0).value);
        }
    }

    /**
     * For each question: if it may be not applicable, its flag is set, its answers are reset and
     * the first generated answer is checked. Otherwise its first NOT_APPLICABLE answer is checked
     * after a reset. With keepFilledAnswers, filled questions are left as they are, and a question
     * with no such answer has all its answers reset.
     */
    public void answerNAResponses(List<AuditQSection> sections, AuditBundle bundle, boolean keepFilledAnswers) {
        List<AuditAnswerWrapper> answers;
        for (AuditQSection sect : sections) {
            for (AuditQuestion question : bundle.getQuestions(sect)) {
                boolean isAnyAnswerFilled = false;
                answers = bundle.getAnswers(question);
                if (question.mayBeNotApplicable != null && question.mayBeNotApplicable) {
                    if (keepFilledAnswers && question.isAnyAnswerFilled()) {
                        continue;
                    }
                    question.isNotApplicable = true;
                    resetAnswers(answers);
                    setNAResponseChecked(answers);
                    continue;
                }
                for (AuditAnswerWrapper answer : answers) {
                    if (answer.answerTypeCode == AnswerType.NOT_APPLICABLE) {
                        // Marking the question as filled here makes the reset after the loop skip
                        // it, so its existing answers survive.
                        if (keepFilledAnswers && question.isAnyAnswerFilled()) {
                            isAnyAnswerFilled = true;
                            continue;
                        }
                        resetAnswers(answers);
                        answer.setAnswerValue("Checked");
                        isAnyAnswerFilled = true;
                        break;
                    }
                }
                if (!isAnyAnswerFilled) {
                    resetAnswers(answers);
                }
            }
        }
    }

    /**
     * Only the first generated answer is checked; the others keep the values left by the reset.
     */
    private void setNAResponseChecked(List<AuditAnswerWrapper> answers) {
        for (AuditAnswerWrapper answer : answers) {
            if (answer.isGenerated()) {
                answer.setAnswerValue("Checked");
                break;
            }
        }
    }

    private void resetAnswers(List<AuditAnswerWrapper> answers) {
        for (AuditAnswerWrapper answer : answers) {
            answer.reset();
        }
    }

    /**
     * Depth-first copy of the subtree under parent. Example: with A over B over C, copying A as A'
     * adds B' under A', then C' under B'. Parent links must form a tree, or the recursion does not
     * end.
     */
    public void copyChildren(AuditQSection parent, List<AuditQSection> sectionsList, List<AuditQSection> newSections, AuditQSection copy) {
        for (AuditQSection section : sectionsList) {
            if (parent.auditQSectionId.equals(section.auditQSectionParentId)) {
                AuditQSection copyOfParent = new AuditQSection();
                copyOfParent.copy(section);
                copyOfParent.auditQSectionParentId = copy.auditQSectionId;
                newSections.add(copyOfParent);
                copyChildren(section, sectionsList, newSections, copyOfParent);
            }
        }
    }
}
