/*
 * Reconciles locally stored question templates with a server list and removes a template together
 * with every table that hangs off it. filterToUpdateAndCleanStructures finds the templates that
 * are stale, missing or gone. It calls deleteTemplateStructure for the ones to drop and returns
 * request objects carrying the server's numeric ids. deleteTemplateStructure runs one batch: it
 * clears the template's link tables, then its questions with their answers, then its sections, and
 * finally the template row. The question and answer steps collect ids first, so their child rows
 * can be deleted by id list.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.helpers.AnswerClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AnswerDefaultActionHelper;
import com.quaritra.compliance.android.database.helpers.AnswerDefaultFindingHelper;
import com.quaritra.compliance.android.database.helpers.AnswerExcludedRoleHelper;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AnswerLeadingAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateZeroStageQTemplateProjectionHelper;
import com.quaritra.compliance.android.database.helpers.FindingRecommendationHelper;
import com.quaritra.compliance.android.database.helpers.GroupQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateFindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionQuestionRestrictionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionsHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateResponsibleRolesToActionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateRolesPermissionsHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateUserHelper;
import com.quaritra.compliance.android.database.helpers.QuestionActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QuestionAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.QuestionCommentsHelper;
import com.quaritra.compliance.android.database.helpers.QuestionDocumentHelper;
import com.quaritra.compliance.android.database.helpers.QuestionFindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QuestionGroupClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.helpers.QuestionLeadingQuestionHelper;
import com.quaritra.compliance.android.database.helpers.QuestionQCategoryHelper;
import com.quaritra.compliance.android.database.helpers.RoleSetItemHelper;
import com.quaritra.compliance.android.database.helpers.TemplateAuditFilterStatusHelper;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateItemRequest;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateShortModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateService {

    /**
     * Same rules as for findings, except that local templates are matched by uniqueTemplateID,
     * while bookkeeping and requests use the numeric qTemplateId. For example, local 10:00 and
     * server 10:05 deletes the local structure and requests the server id. A unique id unknown
     * locally is requested. A local template matched by neither uniqueTemplateID nor qTemplateId
     * is deleted.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) {

        Map<Long, Date> syncMap = new HashMap<>();
        // Keyed by uniqueTemplateID, with the whole local template as the value, so both its
        // modification time and its numeric id are at hand.
        Map<String, QTemplate> localQTemplatesMap = QTemplateHelper.getInstance().getAllTemplatesModifiedDateTime();
        // A separate map keyed by numeric qTemplateId holds the deletion candidates. Removals from
        // it leave localQTemplatesMap untouched, and a server qTemplateId can be struck from it
        // directly.
        Map<Long, QTemplate> localIdsToDelete = new HashMap<>();
        for (QTemplate template : localQTemplatesMap.values()) {
            localIdsToDelete.put(template.qTemplateId, template);
        }
        for (BaseShortModel item : items) {
            // Each item must be a QTemplateShortModel; any other subtype throws ClassCastException
            // here.
            QTemplateShortModel qTemplateShortModel = (QTemplateShortModel) item;
            QTemplate local = localQTemplatesMap.get(qTemplateShortModel.uniqueTemplateID);
            if (local == null) {
                syncMap.put(qTemplateShortModel.qTemplateId, qTemplateShortModel.modifiedDateTime);
            } else if (local.modifiedDateTime.getTime() < qTemplateShortModel.modifiedDateTime.getTime()) {
                // Deletes by the local numeric id, which can differ from the server's qTemplateId
                // for the same unique id. The request that follows uses the server id.
                deleteTemplateStructure(local.qTemplateId);
                syncMap.put(qTemplateShortModel.qTemplateId, qTemplateShortModel.modifiedDateTime);
            }

            // Local templates matched by uniqueTemplateID, or whose qTemplateId equals a server
            // qTemplateId, are spared from the deletion below.
            if (local != null) {
                localIdsToDelete.remove(local.qTemplateId);
            }
            localIdsToDelete.remove(qTemplateShortModel.qTemplateId);
        }

        // Local templates no longer present on the server
        for (QTemplate templateToDelete : localIdsToDelete.values()) {
            deleteTemplateStructure(templateToDelete.qTemplateId);
        }

        // The array holds one request per server id in syncMap, in unspecified HashMap order.
        BaseItemRequest[] qTemplateItems = new BaseItemRequest[syncMap.size()];
        int i = 0;
        for (long id : syncMap.keySet()) {
            qTemplateItems[i] = new QTemplateItemRequest(id);
            i++;
        }

        return qTemplateItems;
    }

    /**
     * Public, so it can also be called outside the sync filter. Every delete runs in one
     * callBatchTasks call on the template helper, and the template row goes last. A SQLException
     * is rethrown as an unchecked IllegalStateException.
     */
    public static void deleteTemplateStructure(long qTemplateId) {
        try {
            QTemplateHelper.getInstance().callBatchTasks(() -> {
                AuditeeQTemplateHelper.getInstance().deleteByTemplate(qTemplateId);
                AuditeeTypeQTemplateHelper.getInstance().deleteByTemplate(qTemplateId);
                GroupQTemplateHelper.getInstance().deleteByTemplate(qTemplateId);
                FindingRecommendationHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateActionCategoryHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateFindingCategoryHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateResponsibleRolesToActionHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateRolesPermissionsHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateUserHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateQTemplateCategoryHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateQTemplateClassHelper.getInstance().deleteByTemplate(qTemplateId);
                TemplateAuditFilterStatusHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateProjectionsHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateProjectionQSectionRestrictionHelper.getInstance().deleteByTemplate(qTemplateId);
                QTemplateProjectionQuestionRestrictionHelper.getInstance().deleteByTemplate(qTemplateId);

                // Event template stage projections, zero-stage projections and role set items are
                // also cleared by template id.
                EventTemplateStageQTemplateProjectionHelper.getInstance().deleteByTemplate(qTemplateId);
                EventTemplateZeroStageQTemplateProjectionHelper.getInstance().deleteByTemplate(qTemplateId);
                RoleSetItemHelper.getInstance().deleteByTemplate(qTemplateId);

                // Questions and sections are each looked up by qTemplateId, and both are cleared
                // before the template row itself is deleted.
                deleteQuestionsStructure(qTemplateId);
                deleteQSectionsStructure(qTemplateId);
                QTemplateHelper.getInstance().deleteById(qTemplateId);

                return null;
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Returns early on an empty question id list or when no answers exist, so the helpers below
     * never get an empty id list.
     */
    private static void deleteAnswersStructure(List<Long> questionsIds) {
        if (questionsIds.isEmpty())
            return;
        // Answers are loaded only to collect their ids for the answer link tables.
        List<Answer> answers = AnswerHelper.getInstance().getByQuestionIds(questionsIds);

        if (answers.isEmpty())
            return;

        List<Long> answersIds = new ArrayList<>();
        for (Answer answer : answers) {
            answersIds.add(answer.answerId);
        }

        AnswerClassCategoryHelper.getInstance().deleteByAnswerIds(answersIds);
        AnswerDefaultActionHelper.getInstance().deleteByAnswerIds(answersIds);
        AnswerDefaultFindingHelper.getInstance().deleteByAnswerIds(answersIds);
        AnswerExcludedRoleHelper.getInstance().deleteByAnswerIds(answersIds);
        AnswerLeadingAnswerHelper.getInstance().deleteByAnswerIds(answersIds);
        // The answers themselves are deleted by question ids, after all of their link rows.
        AnswerHelper.getInstance().deleteByQuestionIds(questionsIds);
    }

    /**
     * Returns early when the template has no questions. Otherwise it collects the question ids,
     * clears every question link table and the answers, then deletes the questions by template id.
     */
    private static void deleteQuestionsStructure(long qTemplateId) {
        List<Question> questions = QuestionHelper.getInstance().getForQTemplate(qTemplateId);

        if (questions.isEmpty())
            return;

        List<Long> questionsIds = new ArrayList<>();
        for (Question question : questions) {
            questionsIds.add(question.questionId);
        }

        DefaultActionHelper.getInstance().deleteByQuestionIds(questionsIds);
        NonComplianceHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionActionCategoryHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionAuditeeTypeHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionCommentsHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionDocumentHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionFindingCategoryHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionGroupClassCategoryHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionLeadingQuestionHelper.getInstance().deleteByQuestionIds(questionsIds);
        QuestionQCategoryHelper.getInstance().deleteByQuestionIds(questionsIds);

        // Answers and their link rows are found through the collected question ids and removed
        // before the question rows.
        deleteAnswersStructure(questionsIds);

        QuestionHelper.getInstance().deleteByTemplate(qTemplateId);
    }

    /**
     * Unlike the question step, this has no early return: an empty section id list is passed to
     * both section link helpers as is. The section rows themselves are then deleted by template
     * id.
     */
    private static void deleteQSectionsStructure(long qTemplateId) {
        List<QSection> qSections = QSectionHelper.getInstance().getByQtemplate(qTemplateId);

        List<Long> qSectionIds = new ArrayList<>();
        for (QSection qSection : qSections) {
            qSectionIds.add(qSection.qSectionId);
        }

        QSectionQTemplateCategoryHelper.getInstance().deleteBySectionIds(qSectionIds);
        QSectionQTemplateClassHelper.getInstance().deleteBySectionIds(qSectionIds);
        QSectionHelper.getInstance().deleteByTemplate(qTemplateId);
    }
}
