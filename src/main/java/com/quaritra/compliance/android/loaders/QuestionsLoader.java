/*
 * For one section of the bundle's audit, loads the audit question rows and the question
 * definitions for the audit's template and that section, then stores both in the bundle. Because
 * it implements Loader, AsyncLoader can run it on its background executor.
 */
package com.quaritra.compliance.android.loaders;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;

import java.util.List;

@Deprecated
public class QuestionsLoader implements Loader {
    private final AuditBundle bundle;
    private final AuditQSection section;

    public QuestionsLoader(AuditBundle bundle, AuditQSection section) {
        this.bundle = bundle;
        this.section = section;
    }

    @Override
    public void load() {
        AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();
        QuestionHelper questionHelper = QuestionHelper.getInstance();
        List<AuditQuestion> auditQuestions = auditQuestionHelper.select(section);
        // The bundle's audit must already be loaded, since qTemplateId is read from it.
        List<Question> questions = questionHelper.getForQTemplateAndQSection(bundle.getAudit().qTemplateId, section.qSectionId);
        bundle.putAuditQuestions(section, auditQuestions, questions);
    }
}
