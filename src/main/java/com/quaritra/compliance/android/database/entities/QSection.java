/*
 * Maps the QSection table, which holds one template section's settings: tab visibility flags,
 * terminology overrides, sequence values and copy permissions. Through TreeNode, getId and
 * getParentId expose the section id and its nullable parent id, and a null parent marks a section
 * with no parent. SerializedName ties the id fields and LossTypeID to those JSON keys for Gson.
 * hasSameParentWith compares the parents of two sections and treats two null parents as a match.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QSection")
public class QSection extends EntityWithIndexes implements TreeNode {

    /**
     * These constants repeat the column names used in the annotations so queries can refer to
     * them; renaming a column means updating both.
     */
    public static final String TABLE_NAME = "QSection";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_ID = "QSectionID";
    public static final String COL_QSECTION_PARENT = "QSectionParentID";
    public static final String COL_LOSS_TYPE = "LossTypeID";

    @SerializedName("QSectionID")
    @DatabaseField(columnName = "QSectionID", id = true, canBeNull = false, dataType = DataType.LONG)
    public long qSectionId;

    @SerializedName("QTemplateID")
    @DatabaseField(columnName = "QTemplateID", canBeNull = false, dataType = DataType.LONG, index = true)
    public long qTemplateId;

    @DatabaseField(columnName = "QSectionName", canBeNull = false, dataType = DataType.STRING)
    public String qSectionName;

    /**
     * A boxed Long with LONG_OBJ lets the column hold NULL for a section with no parent;
     * getParentId and hasSameParentWith both rely on that null.
     */
    @SerializedName("QSectionParentID")
    @DatabaseField(columnName = "QSectionParentID", dataType = DataType.LONG_OBJ)
    public Long qSectionParentId;

    @DatabaseField(columnName = "QSectionWeight", canBeNull = false, dataType = DataType.LONG)
    public long qSectionWeight;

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

    @DatabaseField(columnName = "IsShowRiskCategory", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowRiskCategory;

    @DatabaseField(columnName = "ActionTerminology", dataType = DataType.STRING)
    public String actionTerminology;

    @DatabaseField(columnName = "FindingTerminology", dataType = DataType.STRING)
    public String findingTerminology;

    @DatabaseField(columnName = "AttachmentTerminology", dataType = DataType.STRING)
    public String attachmentTerminology;

    @DatabaseField(columnName = "FindingCategoryTerminology", dataType = DataType.STRING)
    public String findingCategoryTerminology;

    @DatabaseField(columnName = "ShowTabs", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showTabs;

    @DatabaseField(columnName = "IsRiskMatrixEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isRiskMatrixEnabled;

    /**
     * Nullable, so a missing critical-question count stays distinct from a count of zero.
     */
    @DatabaseField(columnName = "NumberCriticalQuestions", dataType = DataType.LONG_OBJ)
    public Long numberCriticalQuestions;

    @DatabaseField(columnName = "CriticalFailureSection", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean criticalFailureSection;

    /**
     * Stored as text, unlike the numeric ids above, and may be null.
     */
    @SerializedName("LossTypeID")
    @DatabaseField(columnName = "LossTypeID", dataType = DataType.STRING, canBeNull = true)
    public String lossTypeID;

    @DatabaseField(columnName = "IsCopySubSectionAllowed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isCopySubSectionAllowed;

    @DatabaseField(columnName = "IsCopyAllowed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isCopyAllowed;

    @DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.LONG)
    public long seq;

    @DatabaseField(columnName = "SeqName", canBeNull = true, dataType = DataType.STRING)
    public String seqName;

    @DatabaseField(columnName = "CopySubSectionTerminology", canBeNull = true, dataType = DataType.STRING)
    public String copySubSectionTerminology;

    @DatabaseField(columnName = "CopySectionTerminology", canBeNull = true, dataType = DataType.STRING)
    public String copySectionTerminology;


    /**
     * Returns the primitive key boxed as a Long through the Object return type; for example, id 42
     * becomes Long 42, which equals() can compare with the values from getParentId.
     */
    @Override
    public Object getId() {
        return qSectionId;
    }

    /**
     * Returns the boxed parent id as stored, or null when QSectionParentID is NULL.
     */
    @Override
    public Object getParentId() {
        return qSectionParentId;
    }

    /**
     * The section name is the text form, so anything that displays the object through toString
     * shows the name, or null if none is set.
     */
    @Override
    public String toString() {
        return qSectionName;
    }

    /**
     * Two null parents count as the same parent. Otherwise the Long values are compared with
     * equals rather than ==, so parents 500 and 500 held in separate Long objects still match.
     */
    public boolean hasSameParentWith(QSection section) {
        // A null argument is treated as a caller error and throws, rather than returning false.
        if (section == null)
            throw new IllegalStateException("the section to compare with is null");

        if (this.qSectionParentId == null) {
            return section.qSectionParentId == null;
        }

        // This line is reached only when this section's parent is non-null, so a null parent on
        // the other section gives false before equals is called.
        return section.qSectionParentId != null && section.qSectionParentId.equals(this.qSectionParentId);
    }
}
