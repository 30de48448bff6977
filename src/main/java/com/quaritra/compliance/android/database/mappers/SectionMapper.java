/*
 * Copies a template QSection into a new AuditQSection for the given audit. It copies terminology
 * labels, tab visibility flags, weight, copy permissions, risk-matrix and critical-failure
 * settings, and the section's ID, name, parent and order. Nothing is generated: the audit section
 * keeps the template's qSectionId and qSectionParentId, so the section hierarchy carries over by
 * ID. The class is final and exposes only a static method.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.QSection;

public final class SectionMapper {

    public static AuditQSection map(QSection s, String auditId) {
        AuditQSection as = new AuditQSection();
        as.actionTerminology = s.actionTerminology;
        as.attachmentTerminology = s.attachmentTerminology;
        as.findingCategoryTerminology = s.findingCategoryTerminology;
        // The field names differ here (qSectionWeight to auditQSectionWeight) and for lossTypeID
        // to lossTypeId, so renaming either side means updating these lines.
        as.auditQSectionWeight = s.qSectionWeight;
        as.criticalFailureSection = s.criticalFailureSection;
        as.findingTerminology = s.findingTerminology;
        as.isShowLostTimeTab = s.isShowLostTimeTab;
        as.isShowQuestionTab = s.isShowQuestionTab;
        as.isShowActionTab = s.isShowActionTab;
        as.isShowAttachmentTab = s.isShowAttachmentTab;
        as.isShowControlTab = s.isShowControlTab;
        as.isShowFindingTab = s.isShowFindingTab;
        as.isShowReferencesTab = s.isShowReferencesTab;
        as.isShowRemarkTab = s.isShowRemarkTab;
        as.isShowRiskAssessmentTab = s.isShowRiskAssessmentTab;
        as.numberCriticalQuestions = s.numberCriticalQuestions;
        as.qSectionId = s.qSectionId;
        as.qSectionName = s.qSectionName;
        as.qSectionParentId = s.qSectionParentId;
        as.seq = s.seq;
        as.seqName = s.seqName;
        as.showTabs = s.showTabs;
        as.isCopyAllowed = s.isCopyAllowed;
        // auditId is the only value not taken from the template section.
        as.auditId = auditId;
        as.copySectionTerminology = s.copySectionTerminology;
        as.isCopySubSectionAllowed = s.isCopySubSectionAllowed;
        as.copySubSectionTerminology = s.copySubSectionTerminology;
        as.isRiskMatrixEnabled = s.isRiskMatrixEnabled;
        as.lossTypeId = s.lossTypeID;
        return as;
    }

}
