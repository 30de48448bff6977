/*
 * Turns a template Answer into an AuditAnswerWrapper for one audit question and audit. It copies
 * the answer's settings field by field and adds the audit links. Each call creates a new random
 * auditAnswerId, so mapping the same answer twice gives two separate audit answers. answerId and
 * uniqueID still point back to the source answer. The wrapper also stores the audit's modification
 * time and the question object itself.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;

import java.util.UUID;

public class AnswerMap {

    public static AuditAnswerWrapper map(Answer answer, AuditQuestion question, Audit audit) {
        AuditAnswerWrapper wrapper = new AuditAnswerWrapper();
        // Every field from here to showInResponseSummaryReport is taken from the template answer
        // unchanged.
        wrapper.answerId = answer.answerId;
        wrapper.answerScore = answer.answerScore;
        wrapper.answerText = answer.answerText;
        wrapper.answerTypeCode = answer.answerTypeCode;
        wrapper.answerValues = answer.answerValues;
        wrapper.isActionMandatory = answer.isActionMandatory;
        wrapper.isMandatory = answer.isMandatory;
        wrapper.isNonCompliance = answer.isNonCompliance;
        wrapper.jumpToAddAttachment = answer.jumpToAddAttachment;
        wrapper.jumpToAction = answer.jumpToAction;
        wrapper.jumpToComment = answer.jumpToComment;
        wrapper.jumpToNextQuestion = answer.jumpToNextQuestion;
        wrapper.isJumpToReference = answer.isJumpToReference;
        wrapper.seq = answer.seq;
        wrapper.showFollowingQuestion = answer.showFollowingQuestion;
        wrapper.showInResponseSummaryReport = answer.showInResponseSummaryReport;
        wrapper.advancedSettings = answer.advancedSettings;
        wrapper.isColumn = answer.isColumn;
        wrapper.referenceType = answer.referenceType;
        wrapper.isEmail = answer.isEmail;
        wrapper.guidanceInfo = answer.guidanceInfo;
        wrapper.auditQuestionId = question.auditQuestionId;
        wrapper.auditId = audit.auditId;
        // Set through a setter rather than by direct field assignment, as is the question below.
        wrapper.setAuditModifiedDate(audit.modifiedDateTime);
        // The new ID is random and has no link to answerId, so repeated mapping never reuses an
        // ID.
        wrapper.auditAnswerId = UUID.randomUUID().toString();
        wrapper.defaultValue = answer.defaultValue;
        wrapper.copyValueFromPrevious = answer.copyValueFromPrevious;
        wrapper.getDefaultValueFromAnswerID = answer.getDefaultValueFromAnswerID;
        wrapper.uniqueID = answer.uniqueID;
        // Stores the question object in addition to the auditQuestionId copied above.
        wrapper.setQuestion(question);

        return wrapper;
    }

}
