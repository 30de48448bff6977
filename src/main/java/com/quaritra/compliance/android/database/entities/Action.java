/*
 * Action maps one row of the "Actions" table through ORMLite annotations and is also the shape
 * Gson reads and writes. Fields with @SerializedName use that JSON key, and the others use Gson's
 * default of the Java field name. Most reference columns use wrapper types (Long, Double,
 * Integer), so a missing value stays null rather than becoming 0, while primitive columns are
 * declared canBeNull = false. Fields with no @DatabaseField exist only in memory or JSON, and the
 * transient counters are skipped by Gson as well. isStandalone derives its answer from
 * auditQuestionId alone.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The table name comes from the public constant, so query code elsewhere can name the same table
 * without repeating the string.
 */
@DatabaseTable(tableName = Action.TABLE_NAME)
public class Action extends EntityWithIndexes {
    public static final String TABLE_NAME = "Actions";
    /**
     * Public because it is also the primary key column declared on actionId further down.
     */
    public static final String COL_ID = "ActionID";
    private final static String COL_VERIFIED_BY_USER = "VerifiedByUserID";
    /**
     * The JSON key and the column name are the same constant, so a renamed column also renames the
     * wire key.
     */
    @SerializedName(COL_VERIFIED_BY_USER)
    @DatabaseField(columnName = COL_VERIFIED_BY_USER, dataType= DataType.LONG_OBJ)
    public Long verifiedByUserId;
    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column, so a null Date stays
     * null.
     */
    @DatabaseField(columnName = "VerifiedDateTime", dataType= DataType.DATE_LONG)
    public Date verifiedDateTime;
    @DatabaseField(columnName = "ApprovedDateTime", dataType= DataType.DATE_LONG)
    public Date approvedDateTime;
    @DatabaseField(columnName = "ActionValue", dataType = DataType.DOUBLE_OBJ)
    public Double actionValue;
    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;
    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;
    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;
    /**
     * LONG_OBJ lets the column hold null, which a primitive long could not represent.
     */
    @DatabaseField(columnName = "ActionStatusCode", dataType = DataType.LONG_OBJ)
    public Long actionStatusCode;
    @DatabaseField(columnName = "LocalTimezoneOffset", dataType = DataType.DOUBLE_OBJ)
    public Double localTimezoneOffset;
    @DatabaseField(columnName = "Changes", dataType = DataType.STRING)
    public String changes;
    private final static String COL_ACTION_CLIENT_UNIQ_ID = "ActionClientUniqueID";
    @SerializedName(COL_ACTION_CLIENT_UNIQ_ID)
    @DatabaseField(columnName = COL_ACTION_CLIENT_UNIQ_ID, dataType = DataType.STRING)
    public String actionClientUniqueId;
    private final static String COL_OBLIGATION = "ObligationID";
    @SerializedName(COL_OBLIGATION)
    @DatabaseField(columnName = COL_OBLIGATION, dataType = DataType.STRING)
    public String obligationId;
    private final static String COL_ACTION_WORKFLOW = "ActionWorkflowID";
    @SerializedName(COL_ACTION_WORKFLOW)
    @DatabaseField(columnName = COL_ACTION_WORKFLOW, dataType = DataType.STRING)
    public String actionWorkflowId;
    @DatabaseField(columnName = "RequestTransitionData", dataType = DataType.STRING)
    public String requestTransitionData;
    private final static String COL_REQUEST_TRANSITION = "RequestTransitionID";
    @SerializedName(COL_REQUEST_TRANSITION)
    @DatabaseField(columnName = COL_REQUEST_TRANSITION, dataType = DataType.STRING)
    public String requestTransitionId;
    private final static String COL_SCHEDULE_TASK = "ScheduleTaskID";
    @SerializedName(COL_SCHEDULE_TASK)
    @DatabaseField(columnName = COL_SCHEDULE_TASK, dataType = DataType.STRING, index = true)
    public String scheduleTaskId;
    private final static String COL_LICENSE = "LicenseID";
    @SerializedName(COL_LICENSE)
    @DatabaseField(columnName = COL_LICENSE, dataType = DataType.STRING)
    public String licenseId;
    private final static String COL_ACTION_PRIORITY = "ActionPriorityID";
    @SerializedName(COL_ACTION_PRIORITY)
    @DatabaseField(columnName = COL_ACTION_PRIORITY, dataType = DataType.STRING, index = true)
    public String actionPriorityId;
    /**
     * The -1 default belongs to the column definition when the table is created, but a freshly
     * constructed Action still holds Java's 0 in this int until it is set.
     */
    @DatabaseField(columnName = "RRLikelihoodCode", canBeNull = false, defaultValue = "-1", dataType = DataType.INTEGER)
    public int rRLikelihoodCode;
    @DatabaseField(columnName = "RRConsequenceCode", canBeNull = false, defaultValue = "-1", dataType = DataType.INTEGER)
    public int rRConsequenceCode;
    @DatabaseField(columnName = "ResidualRiskCode", canBeNull = false, defaultValue = "-1", dataType = DataType.INTEGER)
    public int residualRiskCode;
    private final static String COL_RR_LIKELIHOOD_CODE = "RRLikelihoodCode";
    private final static String COL_RR_CONSEQUENCE_CODE = "RRConsequenceCode";
    private final static String COL_RESIDUAL_RISK_CODE = "ResidualRiskCode";
    /**
     * This int is not null and has no default, so a new Action stores 0 unless the field is
     * assigned.
     */
    @DatabaseField(columnName = "ObligationComplianceStatus", dataType = DataType.INTEGER, canBeNull = false)
    public int obligationComplianceStatus;
    private static final String COL_COMPANY = "CompanyID";
    /**
     * A primitive long, so JSON that lacks "CompanyID" leaves 0 rather than null; the index
     * supports filtering actions by company.
     */
    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, index = true, canBeNull = false)
    @SerializedName(COL_COMPANY)
    public long companyId;

    private final static String COL_CREATED_BY_USER = "CreatedByUserID";
    @SerializedName(COL_CREATED_BY_USER)
    @DatabaseField(columnName = COL_CREATED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long createdByUserId;

    private final static String COL_REQUEST_TRANSITION_BY_USER = "RequestTransitionByUserID";
    @SerializedName(COL_REQUEST_TRANSITION_BY_USER)
    @DatabaseField(columnName = COL_REQUEST_TRANSITION_BY_USER, dataType = DataType.LONG_OBJ)
    public Long requestTransitionByUserId;

    private final static String COL_REQUEST_EXTENSION_BY_USER = "RequestExtensionByUserID";
    @SerializedName(COL_REQUEST_EXTENSION_BY_USER)
    @DatabaseField(columnName = COL_REQUEST_EXTENSION_BY_USER, dataType = DataType.LONG_OBJ)
    public Long requestExtensionByUserId;

    private final static String COL_APPROVED_BY_USER = "ApprovedByUserID";
    @SerializedName(COL_APPROVED_BY_USER)
    @DatabaseField(columnName = COL_APPROVED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long approvedByUserId;

    private final static String COL_PREV_RESPONSIBLE_USER = "PrevResponsibleUserID";
    @SerializedName(COL_PREV_RESPONSIBLE_USER)
    @DatabaseField(columnName = COL_PREV_RESPONSIBLE_USER, dataType = DataType.LONG_OBJ)
    public Long prevResponsibleUserId;

    private final static String COL_RESPONSIBLE_FILTER_JOB_TITLE = "ResponsibleFilterJobTitleID";
    @SerializedName(COL_RESPONSIBLE_FILTER_JOB_TITLE)
    @DatabaseField(columnName = COL_RESPONSIBLE_FILTER_JOB_TITLE, dataType = DataType.STRING)
    public String responsibleFilterJobTitleId;

    private final static String COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE = "ResponsibleFilterSpecificRoleID";
    @SerializedName(COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE)
    @DatabaseField(columnName = COL_RESPONSIBLE_FILTER_SPECIFIC_ROLE, dataType = DataType.LONG_OBJ)
    public Long responsibleFilterSpecificRoleId;

    private final static String COL_RESPONSIBLE_COMPANY = "ResponsibleCompanyID";
    @SerializedName(COL_RESPONSIBLE_COMPANY)
    @DatabaseField(columnName = COL_RESPONSIBLE_COMPANY, dataType = DataType.LONG_OBJ)
    public Long responsibleCompanyId;

    private final static String COL_COMPLETED_BY_USER = "CompletedByUserID";
    @SerializedName(COL_COMPLETED_BY_USER)
    @DatabaseField(columnName = COL_COMPLETED_BY_USER, dataType = DataType.LONG_OBJ)
    public Long completedByUserId;

    @DatabaseField(columnName = "RequestExtensionDateTime", dataType = DataType.DATE_LONG)
    public Date requestExtensionDateTime;

    public final static String COL_ACTION_CATEGORY = "ActionCategoryID";
    @SerializedName(COL_ACTION_CATEGORY)
    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long actionCategoryId;

    private final static String COL_GROUP = "GroupID";
    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;

    public final static String COL_PARENT_ACTION = "ParentActionID";
    @SerializedName(COL_PARENT_ACTION)
    @DatabaseField(columnName = COL_PARENT_ACTION, dataType = DataType.STRING)
    public String parentActionId;

    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;
    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    /**
     * Progress is a primitive int and is never null; it is 0 unless set.
     */
    @DatabaseField(columnName = "Progress", canBeNull = false, dataType = DataType.INTEGER)
    public int progress;

    /**
     * Public so queries can filter soft-deleted rows; the default "0" makes the stored flag false
     * when not given.
     */
    public final static String COL_IS_DELETED = "IsDeleted";
    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "CompletedDateTime", dataType = DataType.DATE_LONG)
    public Date completedDateTime;

    public final static String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    /**
     * Not nullable; ActionAttachment.updateParent rewrites this value on the owning action
     * whenever an attachment changes.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    public final static String COL_IS_NEW = "IsNew";
    /**
     * Public for queries; it is false by default both in Java and through the column default "0".
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0")
    public boolean isNew;

    public final static String COL_FINDING = "AuditQuestionNCID";
    /**
     * The JSON key "FindingId" differs from the column name, so the same value travels under one
     * name and is stored under another.
     */
    @SerializedName(value = "FindingId")
    @DatabaseField(columnName = COL_FINDING, dataType = DataType.STRING, index = true)
    public String findingId;

    public final static String COL_AUDIT_QUESTION_ID = "AuditQuestionID";
    @SerializedName(COL_AUDIT_QUESTION_ID)
    @DatabaseField(columnName = COL_AUDIT_QUESTION_ID, dataType = DataType.STRING, index = true)
    public String auditQuestionId;
    public String auditUniqueQTemplateId;
    public long[] auditClasses;
    public long[] auditCategories;
    /**
     * Declared as Object, so Gson fills it with whatever generic structure the JSON holds (map,
     * list, string or number).
     */
    public Object auditClassification;

    /**
     * Integer rather than int, so "unknown" (null) stays distinct from 0.
     */
    @DatabaseField(columnName = "Pending", dataType = DataType.INTEGER_OBJ)
    public Integer pending;

    @DatabaseField(columnName = "CarbonCopyEmail", dataType = DataType.STRING)
    public String carbonCopyEmail;

    private final static String COL_RESPONSIBLE_USER = "ResponsibleUserID";
    @SerializedName(COL_RESPONSIBLE_USER)
    @DatabaseField(columnName = COL_RESPONSIBLE_USER, dataType = DataType.LONG_OBJ)
    public Long responsibleUserId;

    public final static String COL_QUESTION = "QuestionID";
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG_OBJ)
    public Long questionId;

    /**
     * DueDate must be set before the row is inserted, because the column refuses null.
     */
    @DatabaseField(columnName = "DueDate", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date dueDate;

    private final static String COL_AUDITEE = "AuditeeID";
    /**
     * Required and indexed; actions are looked up by auditee.
     */
    @SerializedName(COL_AUDITEE)
    @DatabaseField(canBeNull = false, columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * The string primary key; queryForId, update and createOrUpdate all match rows by this value.
     */
    @SerializedName("ActionID")
    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.STRING)
    public String actionId;

    public final static String COL_ACTION_TEXT = "ActionText";
    @DatabaseField(columnName = COL_ACTION_TEXT, canBeNull = false, dataType = DataType.STRING)
    public String actionText;

    /**
     * Not persisted; it lives only in memory or JSON.
     */
    public Long findingCategoryId;

    @DatabaseField(columnName = "AttachmentRequered", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean attachmentRequered;

    public final static String COL_CAN_COMPLETE_ACTION_BY_WORK_FLOW_CRITERIA = "CanCompleteActionByWorkflowCriteria";
    /**
     * Public so queries can filter on whether workflow criteria allow completion.
     */
    @DatabaseField(columnName = COL_CAN_COMPLETE_ACTION_BY_WORK_FLOW_CRITERIA, canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean canCompleteActionByWorkflowCriteria;

    @DatabaseField(columnName = "IsConfidential", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    public transient int attachmentsCount = 0;
    public transient int commentsCount = 0;

    /**
     * Returns true only when no audit question is linked; for example, an action created with
     * auditQuestionId null is standalone, and one with any id set is not.
     */
    public boolean isStandalone(){
        return auditQuestionId == null;
    }
}
