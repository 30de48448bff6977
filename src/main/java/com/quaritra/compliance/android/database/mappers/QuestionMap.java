/*
 * Copies a template Question into a new AuditQuestion attached to the given audit and section. The
 * copy gets a new random auditQuestionId and empty comments. The question text is trimmed and then
 * passed through Commons.replaceHtmlTags before it is stored.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.utils.Commons;

import java.util.UUID;

public class QuestionMap {

    public static AuditQuestion map(Question q, String auditID, String auditQSectionId) {
        AuditQuestion aq = new AuditQuestion();
        aq.barcodeText = q.barcodeText;
        aq.guidanceNotes = q.guidanceNotes;
        aq.isMandatory = q.isMandatory;
        aq.isRestrictAction = q.isRestrictAction;
        aq.leadingQuestionId = q.leadingQuestionId;
        aq.mayBeNotApplicable = q.mayBeNotApplicable;
        aq.notApplicableText = q.notApplicableText;
        aq.questionId = q.questionId;
        aq.questionScore = q.questionScore;
        aq.questionSpace = q.questionSpace;
        // A null questionText throws NullPointerException here, because trim is called first;
        // trimming happens before the tag replacement, not after it.
        aq.questionText = Commons.replaceHtmlTags(q.questionText.trim());
        aq.seq = q.seq;
        aq.defTab = q.defTab;
        aq.auditId = auditID;
        // Random ID, so each mapping of the same template question creates a distinct audit
        // question.
        aq.auditQuestionId = UUID.randomUUID().toString();
        aq.auditQSectionId = auditQSectionId;
        aq.comments = "";
        return aq;
    }

}
