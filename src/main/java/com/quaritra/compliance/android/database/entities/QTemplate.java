/*
 * Maps one template row of the QTemplate table for ORMLite, and binds several fields to fixed JSON
 * keys through Gson's @SerializedName. The public COL_ constants give column names for queries.
 * Most fields are plain mapped flags, ids and dates with no logic. equals and hashCode both cover
 * the same 37 fields. They leave out the colour, due-day, scheduling, header, auditee,
 * short-model, isFull and modified-time fields, so two objects that differ only there count as
 * equal. toString yields just the template name.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.persisters.DateConverter;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The table name comes from TABLE_NAME, so queries and this annotation share one string. equals
 * never calls super.equals, so no state inherited from EntityWithIndexes takes part in comparison
 * or hashing.
 */
@DatabaseTable(tableName = QTemplate.TABLE_NAME)
public class QTemplate extends EntityWithIndexes {
    //DB
    public static final String TABLE_NAME = "QTemplate";

    /**
     * Each column-name constant must match the columnName on its field. Some annotations use the
     * constant, while others (GroupID, ModifiedDateTime) repeat the same literal, so renaming one
     * of those columns means changing both places.
     */
    public static final String COL_ID = "QTemplateID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_UNIQUE_TEMPLATE = "UniqueTemplateID";
    public static final String COL_ALLOW_SUB_GROUPS = "AllowSubGroups";
    public static final String COL_IS_FULL = "IsFull";
    public static final String COL_UNIQUE = "UniqueID";
    public static final String COL_IS_AVAILABLE_FOR_SCHEDULING = "IsAvailableForScheduling";
    public static final String COL_REVISION_STATE = "RevisionState";
    public static final String COL_IS_OBLIGATION_ASSESSMENT = "IsObligationAssessment";
    public static final String COL_REVISION_NUMBER = "RevisionNumber";

    public static final String COL_QTEMPLATE_TYPE_CODE = "QTemplateTypeCode";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    @SerializedName("QTemplateID")
    public long qTemplateId;

    /**
     * Wrapper types (Long, Boolean) with LONG_OBJ or BOOLEAN_OBJ keep a missing value as null
     * instead of turning it into 0 or false. The same holds for every *_OBJ field below.
     */
    @DatabaseField(columnName = COL_QTEMPLATE_TYPE_CODE, canBeNull = true, dataType = DataType.LONG_OBJ)
    @SerializedName("QTemplateTypeCode")
    public Long qTemplateTypeCode;

    /**
     * This column is required. equals and hashCode dereference this name directly, so it must be
     * set before either is called, or they throw NullPointerException.
     */
    @DatabaseField(columnName = "QTemplateName", canBeNull = false, dataType = DataType.STRING)
    public String qTemplateName;

    @DatabaseField(columnName = "IsCategoryMandatory", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCategoryMandatory;

    @DatabaseField(columnName = "TemplateColorCode", canBeNull = false, dataType = DataType.INTEGER)
    public int templateColorCode;

    @DatabaseField(columnName = "IsClassMandatory", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isClassMandatory;

    @DatabaseField(columnName = "SelfAssessments", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean selfAssessments;

    /**
     * ORMLite reads and writes private annotated fields by reflection, so keeping this field
     * private does not stop it being stored and loaded.
     */
    @DatabaseField(columnName = "DefaultDueDays", canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long defaultDueDays;

    @DatabaseField(columnName = "IsAuditDueDateEnabled", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    public Boolean isAuditDueDateEnabled;

    @DatabaseField(columnName = "IsStartDateEnabled", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    public Boolean isStartDateEnabled;

    @DatabaseField(columnName = "IsAuditStartDateEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isAuditStartDateEnabled;

    @DatabaseField(columnName = "DueDateSpecificStatusID", canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long dueDateSpecificStatusID;

    @DatabaseField(columnName = "RiskAssessment", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean riskAssessment;

    /**
     * This value is stored through the DateConverter persister instead of ORMLite's built-in date
     * handling. It is not part of equals, so a reloaded copy with a newer modification time still
     * compares equal.
     */
    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG, persisterClass = DateConverter.class)
    public Date modifiedDateTime;

    /**
     * The column is indexed so queries filtering on GroupID (the same string as COL_GROUP) can use
     * the index. It is null when the source gives no group value, and equals treats two nulls as a
     * match.
     */
    @DatabaseField(columnName = "GroupID", canBeNull = true, dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("GroupID")
    public Long groupId;

    @DatabaseField(columnName = "IsJSA", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isJSA;

    @DatabaseField(columnName = "IncludeSubCategories", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean includeSubCategories;

    @DatabaseField(columnName = "ResponsibilityBaseOnActions", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    public Boolean responsibilityBaseOnActions;

    @DatabaseField(columnName = "ShowMultipleQuestions", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showMultipleQuestions;

    @DatabaseField(columnName = "IsReverseAuditScore", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isReverseAuditScore;

    @DatabaseField(columnName = "JumpToNewActionForm", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean jumpToNewActionForm;

    @DatabaseField(columnName = "isShortModel", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    private Boolean isShortModel;

    @DatabaseField(columnName = "IsDefects", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isDefects;

    @DatabaseField(columnName = "ShowScoreByCategory", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean showScoreByCategory;

    @DatabaseField(columnName = "IsInductions", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isInductions;

    @DatabaseField(columnName = "IsResidualRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isResidualRisk;

    @DatabaseField(columnName = "IsIntrinsicRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isIntrinsicRisk;

    @DatabaseField(columnName = "IsTargetRisk", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isTargetRisk;

    @DatabaseField(columnName = "IsShowTypeCategoryOnWorkflowDashboard", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowTypeCategoryOnWorkflowDashboard;

    @DatabaseField(columnName = "IsExecutiveSummaryRecomindationsEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isExecutiveSummaryRecomindationsEnabled;

    /**
     * This field is bound to COL_IS_AVAILABLE_FOR_SCHEDULING and to the matching JSON key. It is
     * left out of equals and hashCode, like allowFutureDate and schedulingByTime.
     */
    @DatabaseField(columnName = COL_IS_AVAILABLE_FOR_SCHEDULING, canBeNull = false, dataType = DataType.BOOLEAN)
    @SerializedName("IsAvailableForScheduling")
    public boolean isAvailableForScheduling;

    @DatabaseField(columnName = "AllowFutureDate", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean allowFutureDate;

    @DatabaseField(columnName = "SchedulingByTime", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean schedulingByTime;

    @DatabaseField(columnName = "EventTitleBasedOnGroup", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean eventTitleBasedOnGroup;

    @DatabaseField(columnName = "QTemplateBarcode", canBeNull = true, dataType = DataType.STRING)
    public String qTemplateBarcode;

    @DatabaseField(columnName = "IsBarcodeValidated", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    public Boolean isBarcodeValidated;

    @DatabaseField(columnName = "UseWhiteFontColor", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean useWhiteFontColor;

    @DatabaseField(columnName = "IsSimplifyHeader", canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean isSimplifyHeader;

    @DatabaseField(columnName = "AuditeeTypeID", canBeNull = true, dataType = DataType.LONG_OBJ)
    private Long auditeeTypeID;

    @DatabaseField(columnName = COL_IS_OBLIGATION_ASSESSMENT, canBeNull = false, dataType = DataType.BOOLEAN)
    @SerializedName("IsObligationAssessment")
    public boolean isObligationAssessment;

    @DatabaseField(columnName = "IsContentEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isContentEnabled;

    @DatabaseField(columnName = "IsConfidential", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    @DatabaseField(columnName = "IsIncidentWithLossTypes", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isIncidentWithLossTypes;

    @SerializedName("UniqueID")
    @DatabaseField(columnName = COL_UNIQUE, canBeNull = true, dataType = DataType.LONG_OBJ)
    public Long uniqueId;

    /**
     * The initialiser runs in the implicit no-arg constructor, so a freshly built template starts
     * as true, and so does one deserialised without this value. ORMLite overwrites it from the
     * non-null column when loading a row.
     */
    @DatabaseField(columnName = COL_IS_FULL, canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isFull = true;

    /**
     * revisionState and revisionNumber both take part in equality, so two revisions of the same
     * qTemplateId with different revision numbers are never equal.
     */
    @DatabaseField(columnName = COL_REVISION_STATE, canBeNull = false, dataType = DataType.LONG)
    public long revisionState;

    @DatabaseField(columnName = COL_REVISION_NUMBER, canBeNull = false, dataType = DataType.LONG)
    public long revisionNumber;

    @SerializedName("UniqueTemplateID")
    @DatabaseField(columnName = COL_UNIQUE_TEMPLATE, canBeNull = false, dataType = DataType.STRING)
    public String uniqueTemplateId;

    @SerializedName("AllowSubGroups")
    @DatabaseField(columnName = COL_ALLOW_SUB_GROUPS, canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean allowSubGroups;


    /**
     * Returns only qTemplateName, so two different templates with the same name print identically.
     */
    @Override
    public String toString() {
        return qTemplateName;
    }

    /**
     * Compares field by field. It checks the exact class first, then the primitive fields, then
     * the name and the wrapper fields. Every field compared here is also hashed by hashCode.
     * Adding a field to only one of the two methods would let equal objects get different hashes,
     * which HashMap and HashSet rely on not happening.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means a subclass instance is never
        // equal to a plain QTemplate, which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        QTemplate template = (QTemplate) o;

        // Different ids exit immediately, before any of the longer flag and string checks run.
        if (qTemplateId != template.qTemplateId) return false;
        if (riskAssessment != template.riskAssessment) return false;
        if (isJSA != template.isJSA) return false;
        if (showMultipleQuestions != template.showMultipleQuestions) return false;
        if (isReverseAuditScore != template.isReverseAuditScore) return false;
        if (jumpToNewActionForm != template.jumpToNewActionForm) return false;
        if (allowSubGroups != template.allowSubGroups) return false;
        if (isDefects != template.isDefects) return false;
        if (showScoreByCategory != template.showScoreByCategory) return false;
        if (isInductions != template.isInductions) return false;
        if (isResidualRisk != template.isResidualRisk) return false;
        if (isIntrinsicRisk != template.isIntrinsicRisk) return false;
        if (isTargetRisk != template.isTargetRisk) return false;
        if (isShowTypeCategoryOnWorkflowDashboard != template.isShowTypeCategoryOnWorkflowDashboard)
            return false;
        if (isClassMandatory != template.isClassMandatory) return false;
        if (isCategoryMandatory != template.isCategoryMandatory) return false;
        if (selfAssessments != template.selfAssessments) return false;
        if (includeSubCategories != template.includeSubCategories) return false;
        if (isExecutiveSummaryRecomindationsEnabled != template.isExecutiveSummaryRecomindationsEnabled)
            return false;
        if (revisionState != template.revisionState) return false;
        if (revisionNumber != template.revisionNumber) return false;
        if (isAuditStartDateEnabled != template.isAuditStartDateEnabled) return false;
        if (isContentEnabled != template.isContentEnabled) return false;
        if (isConfidential != template.isConfidential) return false;
        if (isIncidentWithLossTypes != template.isIncidentWithLossTypes) return false;
        if (isObligationAssessment != template.isObligationAssessment) return false;
        if (eventTitleBasedOnGroup != template.eventTitleBasedOnGroup) return false;
        // This is a direct call. A null qTemplateName on this instance throws, while a null on the
        // other object simply yields false from String.equals.
        if (!qTemplateName.equals(template.qTemplateName)) return false;
        // The null-safe pattern used for every wrapper field works as follows. When this side is
        // null, the fields match only if the other side is null too. For example, groupId null
        // against 7 returns false, and null against null moves on to the next check.
        if (groupId != null ? !groupId.equals(template.groupId) : template.groupId != null)
            return false;
        if (qTemplateTypeCode != null ? !qTemplateTypeCode.equals(template.qTemplateTypeCode) : template.qTemplateTypeCode != null)
            return false;
        if (responsibilityBaseOnActions != null ? !responsibilityBaseOnActions.equals(template.responsibilityBaseOnActions) : template.responsibilityBaseOnActions != null)
            return false;
        if (isBarcodeValidated != null ? !isBarcodeValidated.equals(template.isBarcodeValidated) : template.isBarcodeValidated != null)
            return false;
        if (qTemplateBarcode != null ? !qTemplateBarcode.equals(template.qTemplateBarcode) : template.qTemplateBarcode != null)
            return false;
        if (uniqueId != null ? !uniqueId.equals(template.uniqueId) : template.uniqueId != null)
            return false;
        if (isAuditDueDateEnabled != null ? !isAuditDueDateEnabled.equals(template.isAuditDueDateEnabled) : template.isAuditDueDateEnabled != null)
            return false;
        if (isStartDateEnabled != null ? !isStartDateEnabled.equals(template.isStartDateEnabled) : template.isStartDateEnabled != null)
            return false;
        // The last field decides the result directly, using the same null-safe rule as the wrapper
        // fields above.
        return uniqueTemplateId != null ? uniqueTemplateId.equals(template.uniqueTemplateId) : template.uniqueTemplateId == null;

    }

    /**
     * Uses the usual multiply-by-31 accumulation over exactly the fields equals compares, in a
     * different order. The order changes the resulting number but not the consistency with equals.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high half onto the low half. For example,
        // id 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which truncates to 3, while a
        // small id such as 5 hashes to itself.
        int result = (int) (qTemplateId ^ (qTemplateId >>> 32));
        // With id 5 and a name hash h, this gives 31 * 5 + h = 155 + h. Int overflow in later
        // steps wraps around silently, which is expected for a hash.
        result = 31 * result + qTemplateName.hashCode();
        // A null wrapper contributes 0, matching equals treating two nulls as equal.
        result = 31 * result + (groupId != null ? groupId.hashCode() : 0);
        result = 31 * result + (qTemplateTypeCode != null ? qTemplateTypeCode.hashCode() : 0);
        // Each boolean contributes 1 when true and 0 when false.
        result = 31 * result + (riskAssessment ? 1 : 0);
        result = 31 * result + (responsibilityBaseOnActions != null ? responsibilityBaseOnActions.hashCode() : 0);
        result = 31 * result + (isBarcodeValidated != null ? isBarcodeValidated.hashCode() : 0);
        result = 31 * result + (qTemplateBarcode != null ? qTemplateBarcode.hashCode() : 0);
        result = 31 * result + (isJSA ? 1 : 0);
        result = 31 * result + (showMultipleQuestions ? 1 : 0);
        result = 31 * result + (isReverseAuditScore ? 1 : 0);
        result = 31 * result + (jumpToNewActionForm ? 1 : 0);
        result = 31 * result + (allowSubGroups ? 1 : 0);
        result = 31 * result + (isDefects ? 1 : 0);
        result = 31 * result + (showScoreByCategory ? 1 : 0);
        result = 31 * result + (isInductions ? 1 : 0);
        result = 31 * result + (isResidualRisk ? 1 : 0);
        result = 31 * result + (isIntrinsicRisk ? 1 : 0);
        result = 31 * result + (isTargetRisk ? 1 : 0);
        result = 31 * result + (isShowTypeCategoryOnWorkflowDashboard ? 1 : 0);
        result = 31 * result + (isClassMandatory ? 1 : 0);
        result = 31 * result + (isCategoryMandatory ? 1 : 0);
        result = 31 * result + (selfAssessments ? 1 : 0);
        result = 31 * result + (includeSubCategories ? 1 : 0);
        result = 31 * result + (isExecutiveSummaryRecomindationsEnabled ? 1 : 0);
        result = 31 * result + (uniqueId != null ? uniqueId.hashCode() : 0);
        // The long revision fields use the same high/low XOR fold as the id.
        result = 31 * result + (int) (revisionState ^ (revisionState >>> 32));
        result = 31 * result + (int) (revisionNumber ^ (revisionNumber >>> 32));
        result = 31 * result + (isAuditDueDateEnabled != null ? isAuditDueDateEnabled.hashCode() : 0);
        result = 31 * result + (isStartDateEnabled != null ? isStartDateEnabled.hashCode() : 0);
        result = 31 * result + (isAuditStartDateEnabled ? 1 : 0);
        result = 31 * result + (isContentEnabled ? 1 : 0);
        result = 31 * result + (isConfidential ? 1 : 0);
        result = 31 * result + (isIncidentWithLossTypes ? 1 : 0);
        result = 31 * result + (uniqueTemplateId != null ? uniqueTemplateId.hashCode() : 0);
        result = 31 * result + (isObligationAssessment ? 1 : 0);
        result = 31 * result + (eventTitleBasedOnGroup ? 1 : 0);
        return result;
    }
}
