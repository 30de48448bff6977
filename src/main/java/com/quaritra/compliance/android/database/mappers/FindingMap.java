/*
 * Creates a new Finding for an audit question from a NonCompliance template. It combines the
 * audit's group, auditee and position fields, the logged-in user and company, the question's IDs,
 * and the template's text, category and risk codes. The finding is marked new and only built in
 * memory. Unlike ActionMap, the company ID comes from the application's current company, not from
 * the audit.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.NonCompliance;

import java.util.Date;

public class FindingMap {
    public static Finding map(AuditQuestion question, NonCompliance nc, Audit audit) {
        Finding finding = new Finding();

        // from audit
        finding.groupId = audit.groupId;
        finding.auditeeId = audit.auditeeId;
        finding.latitude = audit.latitude;
        finding.longitude = audit.longitude;
        finding.x = audit.x;
        finding.y = audit.y;
        finding.z = audit.z;
        finding.findingDate = new Date();
        // Starting values: status code 1, an empty client index and risk code -1.
        finding.statusCode = 1;
        finding.findingClientIndex = "";
        finding.findingRiskCode = -1L;

        // from application
        finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;

        // from question
        finding.questionId = question.questionId;
        finding.auditQuestionId = question.auditQuestionId;

        // todo test isNew == true
        finding.isNew = true;
        // todo test nc.nonComplianceText == findingText
        finding.findingText = nc.nonComplianceText;
        finding.findingCategoryId = nc.categoryId;

        // todo test (nc.nonComplianceId for add also check getFindingsAddList)
        finding.nonComplianceId = nc.nonComplianceId;

        finding.setConsequenceCode(nc.consequenceCode);
        finding.setLikelihoodCode(nc.likelihoodCode);
        // Target likelihood and consequence start at -1, while the current ones come from the
        // template.
        finding.setTargetLikelihoodCode(-1);
        finding.setTargetConsequenceCode(-1);

        finding.companyId = CmoApplication.getInstance().getCompany().companyId;

        // One Date is shared by the created, modified and finding dates, so all three are equal;
        // it replaces the findingDate set earlier.
        Date now = new Date();
        finding.createdDateTime = now;
        finding.modifiedDateTime = now;
        finding.findingDate = now;

        return finding;
    }

}
