package com.quaritra.compliance.android.database.entities;

import android.graphics.Color;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.services.AuditSectionService;
import com.quaritra.compliance.android.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The audit's copy of a template QSection. Sections form a tree through auditQSectionParentId;
 * copies of a section share its qSectionId. The transient fields are runtime state of the audit
 * being performed. Equality is identity: sections are map keys while their fields change.
 */
@DatabaseTable(tableName = AuditQSection.TABLE_NAME)
public class AuditQSection implements TreeNode {

    /**
     * These names must match the columnName values below, because queries use them to build
     * where clauses.
     */
    public static final String TABLE_NAME = "AuditQSection";
    public static final String COL_ID = "AuditQSectionID";
    public static final String COL_PARENT = "AuditQSectionParentID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_QSECTION_PARENT = "QSectionParentID";
    public static final String COL_LOSS_TYPE = "LossTypeID";

    /**
     * A new section gets a random UUID at once: a mapped or copied section is linked to by its id
     * before it is stored.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditQSectionId = UUID.randomUUID().toString();

    /**
     * Null for a top-level section.
     */
    @SerializedName(COL_PARENT)
    @DatabaseField(columnName = COL_PARENT, dataType = DataType.STRING)
    public String auditQSectionParentId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, canBeNull = false, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_QSECTION)
    @DatabaseField(columnName = COL_QSECTION, canBeNull = false, dataType = DataType.LONG)
    public long qSectionId;

    @SerializedName(COL_QSECTION_PARENT)
    @DatabaseField(columnName = COL_QSECTION_PARENT, dataType = DataType.LONG_OBJ)
    public Long qSectionParentId;

    @DatabaseField(columnName = "QSectionName", dataType = DataType.STRING)
    public String qSectionName;

    @DatabaseField(columnName = "AuditQSectionWeight", canBeNull = false, dataType = DataType.LONG)
    public long auditQSectionWeight;

    @DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.LONG)
    public long seq;

    @DatabaseField(columnName = "SeqName", dataType = DataType.STRING)
    public String seqName;

    @DatabaseField(columnName = "ActionTerminology", dataType = DataType.STRING)
    public String actionTerminology;

    @DatabaseField(columnName = "FindingTerminology", dataType = DataType.STRING)
    public String findingTerminology;

    @DatabaseField(columnName = "AttachmentTerminology", dataType = DataType.STRING)
    public String attachmentTerminology;

    @DatabaseField(columnName = "FindingCategoryTerminology", dataType = DataType.STRING)
    public String findingCategoryTerminology;

    @DatabaseField(columnName = "CopySectionTerminology", dataType = DataType.STRING)
    public String copySectionTerminology;

    @DatabaseField(columnName = "CopySubSectionTerminology", dataType = DataType.STRING)
    public String copySubSectionTerminology;

    @DatabaseField(columnName = "IsShowQuestionTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowQuestionTab;

    @DatabaseField(columnName = "IsShowActionTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowActionTab;

    @DatabaseField(columnName = "IsShowAttachmentTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowAttachmentTab;

    @DatabaseField(columnName = "IsShowRemarkTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowRemarkTab;

    @DatabaseField(columnName = "IsShowLostTimeTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowLostTimeTab;

    @DatabaseField(columnName = "IsShowControlTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowControlTab;

    @DatabaseField(columnName = "IsShowReferencesTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowReferencesTab;

    @DatabaseField(columnName = "IsShowFindingTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowFindingTab;

    @DatabaseField(columnName = "IsShowRiskAssessmentTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowRiskAssessmentTab;

    @DatabaseField(columnName = "ShowTabs", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showTabs;

    @DatabaseField(columnName = "IsRiskMatrixEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isRiskMatrixEnabled;

    @DatabaseField(columnName = "CriticalFailureSection", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean criticalFailureSection;

    @DatabaseField(columnName = "IsCopyAllowed", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCopyAllowed;

    @DatabaseField(columnName = "IsCopySubSectionAllowed", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCopySubSectionAllowed;

    @DatabaseField(columnName = "NumberCriticalQuestions", dataType = DataType.LONG_OBJ)
    public Long numberCriticalQuestions;

    @SerializedName(COL_LOSS_TYPE)
    @DatabaseField(columnName = COL_LOSS_TYPE, dataType = DataType.STRING)
    public String lossTypeId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Title colour in the sections list; the bundle sets green, orange or red for sections with
     * mandatory fields.
     */
    public transient int color = Color.BLACK;

    /**
     * Set on sections copied while performing the audit; they are stored even when unchanged.
     */
    public transient boolean isCopy;

    private transient AuditBundle bundle;
    private transient int positionInBundle;
    private transient boolean editable = true;
    private transient List<Long> classes = new ArrayList<>();
    private transient List<Long> categories = new ArrayList<>();

    /**
     * The parts of the visibility, each null until computed.
     */
    private transient Boolean visibleByAuditor;
    private transient Boolean visibleByClassCategory;
    private transient Boolean visibleByWorkflow;
    private transient Boolean hasVisibleQuestions;
    private transient boolean visible = true;
    private transient boolean checkingVisibility;

    public AuditQSection() {
    }

    @Override
    public Object getId() {
        return auditQSectionId;
    }

    /**
     * Returns null for a top-level section.
     */
    @Override
    public Object getParentId() {
        return auditQSectionParentId;
    }

    @Override
    public String toString() {
        return qSectionName;
    }

    public AuditBundle getBundle() {
        return bundle;
    }

    public void setBundle(AuditBundle bundle) {
        this.bundle = bundle;
    }

    public int getPositionInBundle() {
        return positionInBundle;
    }

    public void setPositionInBundle(int positionInBundle) {
        this.positionInBundle = positionInBundle;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setIsEditable(boolean editable) {
        this.editable = editable;
    }

    public void setClasses(List<Long> classes) {
        this.classes = classes;
    }

    public void setCategories(List<Long> categories) {
        this.categories = categories;
    }

    /**
     * The outline number of the section in the audit, such as "2.1".
     */
    public String getPositionName() {
        return bundle.getSectionIndex(this);
    }

    /**
     * Two top-level sections (both template parents null) count as sharing a parent.
     */
    public boolean hasSameTmplParentWith(QSection section) {
        if (qSectionParentId == null) {
            return section.qSectionParentId == null;
        }
        return qSectionParentId.equals(section.qSectionParentId);
    }

    /**
     * Copies every stored field of the section except its own id. The copy belongs to no bundle
     * yet; callers set its seq, parent and isCopy.
     */
    public void copy(AuditQSection from) {
        auditQSectionParentId = from.auditQSectionParentId;
        auditId = from.auditId;
        qSectionId = from.qSectionId;
        qSectionParentId = from.qSectionParentId;
        qSectionName = from.qSectionName;
        auditQSectionWeight = from.auditQSectionWeight;
        seq = from.seq;
        seqName = from.seqName;
        actionTerminology = from.actionTerminology;
        findingTerminology = from.findingTerminology;
        attachmentTerminology = from.attachmentTerminology;
        findingCategoryTerminology = from.findingCategoryTerminology;
        copySectionTerminology = from.copySectionTerminology;
        copySubSectionTerminology = from.copySubSectionTerminology;
        isShowQuestionTab = from.isShowQuestionTab;
        isShowActionTab = from.isShowActionTab;
        isShowAttachmentTab = from.isShowAttachmentTab;
        isShowRemarkTab = from.isShowRemarkTab;
        isShowLostTimeTab = from.isShowLostTimeTab;
        isShowControlTab = from.isShowControlTab;
        isShowReferencesTab = from.isShowReferencesTab;
        isShowFindingTab = from.isShowFindingTab;
        isShowRiskAssessmentTab = from.isShowRiskAssessmentTab;
        showTabs = from.showTabs;
        isRiskMatrixEnabled = from.isRiskMatrixEnabled;
        criticalFailureSection = from.criticalFailureSection;
        isCopyAllowed = from.isCopyAllowed;
        isCopySubSectionAllowed = from.isCopySubSectionAllowed;
        numberCriticalQuestions = from.numberCriticalQuestions;
        lossTypeId = from.lossTypeId;
        createdDateTime = from.createdDateTime;
        modifiedDateTime = from.modifiedDateTime;
    }

    /**
     * True when a question of the section, or an answer of one of them, is mandatory. Answers
     * not loaded yet are not counted.
     */
    public boolean getHasMandatoryFields() {
        List<AuditQuestion> questions = bundle.getQuestions(this);
        if (questions == null) {
            return false;
        }
        for (AuditQuestion question : questions) {
            if (question.isMandatory) {
                return true;
            }
            List<AuditAnswerWrapper> answers = bundle.getAnswers(question);
            if (answers != null) {
                for (AuditAnswerWrapper answer : answers) {
                    if (answer.isMandatory) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isVisible() {
        return isVisible(false);
    }

    /**
     * A section is visible when the auditor may see it, the audit's classes and categories admit
     * it, the event workflow shows it and it holds a visible question. With refresh every part is
     * computed again; without it the parts computed before are reused. A check that comes back to
     * this section while it is being computed (sections whose questions lead each other) gets
     * the last result.
     */
    public boolean isVisible(boolean refresh) {
        if (checkingVisibility) {
            return visible;
        }
        checkingVisibility = true;
        try {
            if (refresh || visibleByAuditor == null) {
                visibleByAuditor = AuditSectionService.isVisibleByAuditor(this);
            }
            if (refresh || visibleByClassCategory == null) {
                visibleByClassCategory = AuditSectionService.isVisibleByClass(this, bundle)
                        && AuditSectionService.isVisibleByCategory(this, bundle);
            }
            if (refresh || visibleByWorkflow == null) {
                visibleByWorkflow = AuditSectionService.isVisibleByWorkflow(this, bundle);
            }
            if (refresh || hasVisibleQuestions == null) {
                hasVisibleQuestions = AuditSectionService.doesHaveVisibleQuestions(this, bundle);
            }
            visible = visibleByAuditor && visibleByClassCategory && visibleByWorkflow && hasVisibleQuestions;
            return visible;
        } finally {
            checkingVisibility = false;
        }
    }

    public void resetVisibilityByWorkflow() {
        visibleByWorkflow = null;
        editable = true;
    }

    public void resetVisibilityByClassCategory() {
        visibleByClassCategory = null;
    }
}
