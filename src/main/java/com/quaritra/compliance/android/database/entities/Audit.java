/*
 * Holds one audit as an ORMLite row of the Audit table and as an object Gson fills from JSON. Each
 * COL_ constant is the columnName of its field and, where @SerializedName uses it, the JSON key
 * too, so column, query and key stay in step. A new instance already owns an id, so related rows
 * can reference it before the audit is saved. The two derived checks, isCompleted and isOverdue,
 * read only the completion and due dates.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * An event (audit) performed from a question template for an auditee. syncStatusCode 2 keeps it on
 * the device, 4 marks it for upload.
 */
@DatabaseTable(tableName = Audit.TABLE_NAME)
public class Audit {

    /**
     * These names must match the columnName values below, because queries use them to build
     * where clauses.
     */
    public static final String TABLE_NAME = "Audit";
    /**
     * COL_AUDIT_DATE names the due date column and COL_COMPLETED_DATE the completion time, so
     * sorting on them orders by deadline and by completion.
     */
    public static final String COL_ID = "AuditID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    /**
     * Indexed, so selecting audits by sync status, such as those marked for upload, avoids a table
     * scan.
     */
    public static final String COL_SYNC_STATUS = "SyncStatusCode";
    public static final String COL_SPECIFIC_STATUS = "SpecificStatusID";
    public static final String COL_AUDIT_DATE = "AuditDate";
    public static final String COL_COMPLETED_DATE = "CompletedDateTime";
    public static final String COL_MODIFIED_DATE = "ModifiedDateTime";
    public static final String COL_WORKFLOW_RESPONSIBLE = "WorkflowActionResponsibleParty";

    /**
     * A new audit gets a random UUID at once, because its class/category and party rows copy the
     * id before anything else assigns one. A loaded row or parsed JSON overwrites it.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditId = UUID.randomUUID().toString();

    @DatabaseField(columnName = "AuditName", dataType = DataType.STRING)
    public String auditName;

    /**
     * The due date.
     */
    @DatabaseField(columnName = COL_AUDIT_DATE, dataType = DataType.DATE_LONG)
    public Date auditDate;

    /**
     * Every date here uses DATE_LONG, which ORMLite stores as milliseconds since the epoch, so
     * where clauses on dates compare numbers.
     */
    @DatabaseField(columnName = "StartAuditDate", dataType = DataType.DATE_LONG)
    public Date startAuditDate;

    @DatabaseField(columnName = "StartDate", dataType = DataType.DATE_LONG)
    public Date startDate;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = COL_MODIFIED_DATE, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Set when the audit is completed; isCompleted() tests it.
     */
    @DatabaseField(columnName = COL_COMPLETED_DATE, dataType = DataType.DATE_LONG)
    public Date completedDateTime;

    @DatabaseField(columnName = "VerifiedDateTime", dataType = DataType.DATE_LONG)
    public Date verifiedDateTime;

    /**
     * companyId is primitive and not null, so a payload without it stores 0; the user ids that
     * follow are boxed and stay null when absent.
     */
    @SerializedName("CompanyID")
    @DatabaseField(columnName = "CompanyID", dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    @SerializedName("CreatedByUserID")
    @DatabaseField(columnName = "CreatedByUserID", dataType = DataType.LONG_OBJ)
    public Long createdByUserId;

    @SerializedName("AuditorUserID")
    @DatabaseField(columnName = "AuditorUserID", dataType = DataType.LONG_OBJ)
    public Long auditorUserId;

    @SerializedName("VerifiedByUserID")
    @DatabaseField(columnName = "VerifiedByUserID", dataType = DataType.LONG_OBJ)
    public Long verifiedByUserId;

    /**
     * Primitive and not null; the boolean settings below are primitive as well and read false when
     * a row or JSON object lacks them, except isBarcodeValidated, which is boxed and can stay
     * null.
     */
    @DatabaseField(columnName = "ScoreCalculatorCode", dataType = DataType.LONG, canBeNull = false)
    public long scoreCalculatorCode;

    @DatabaseField(columnName = "AvailableOnHandheld", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean availableOnHandheld;

    /**
     * 2 = on the device only, 4 = to be sent to the server.
     */
    @DatabaseField(columnName = COL_SYNC_STATUS, index = true, dataType = DataType.INTEGER, canBeNull = false)
    public int syncStatusCode;

    /**
     * Null when the audit has no group.
     */
    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ)
    public Long groupId;

    @SerializedName(COL_AUDITEE_TYPE)
    @DatabaseField(columnName = COL_AUDITEE_TYPE, dataType = DataType.LONG_OBJ)
    public Long auditeeTypeId;

    /**
     * Text, unlike the numeric groupId and auditeeTypeId, and indexed so the audits of one auditee
     * can be selected directly.
     */
    @SerializedName(COL_AUDITEE)
    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * Indexed and not null; a JSON object without it leaves 0.
     */
    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, index = true, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateId;

    @DatabaseField(columnName = "QTemplateName", dataType = DataType.STRING)
    public String qTemplateName;

    @DatabaseField(columnName = "IsBarcodeValidated", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isBarcodeValidated;

    @DatabaseField(columnName = "IsDefects", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDefects;

    @DatabaseField(columnName = "IsIntrinsicRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isIntrinsicRisk;

    @DatabaseField(columnName = "IsJSA", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isJSA;

    @DatabaseField(columnName = "IsResidualRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isResidualRisk;

    @DatabaseField(columnName = "IsReverseAuditScore", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isReverseAuditScore;

    @DatabaseField(columnName = "IsTargetRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTargetRisk;

    @DatabaseField(columnName = "RiskAssessment", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean riskAssessment;

    @DatabaseField(columnName = "IsIncidentWithLossTypes", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isIncidentWithLossTypes;

    @DatabaseField(columnName = "ShowMultipleQuestions", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showMultipleQuestions;

    @DatabaseField(columnName = "IsNew", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isNew;

    /**
     * Set by the server only.
     */
    @DatabaseField(columnName = "IsClosed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isClosed;

    @DatabaseField(columnName = "ShowOnMap", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showOnMap;

    /**
     * Boxed, because answer settings assign it from a nullable Long.
     */
    @SerializedName(COL_SPECIFIC_STATUS)
    @DatabaseField(columnName = COL_SPECIFIC_STATUS, dataType = DataType.LONG_OBJ)
    public Long specificStatusID;

    @DatabaseField(columnName = "AuditSubStatus", dataType = DataType.LONG_OBJ)
    public Long auditSubStatus;

    /**
     * Boxed, so an audit without a position keeps null coordinates instead of a point at 0, 0.
     */
    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    @DatabaseField(columnName = "Altitude", dataType = DataType.DOUBLE_OBJ)
    public Double altitude;

    /**
     * X, Y and Z are kept apart from latitude, longitude and altitude and are nullable too.
     */
    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @DatabaseField(columnName = "UponCompleteEmailTo", dataType = DataType.STRING)
    public String uponCompleteEmailTo;

    /**
     * A text id, unlike the numeric qTemplateId.
     */
    @SerializedName(COL_EVENT_TEMPLATE)
    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING)
    public String eventTemplateId;

    /**
     * JSON array text of the event workflow stages (EventWorkflowStagesParser).
     */
    @DatabaseField(columnName = "Stages", dataType = DataType.STRING)
    public String stages;

    /**
     * Boxed, so null stays distinct from any party code.
     */
    @DatabaseField(columnName = COL_WORKFLOW_RESPONSIBLE, dataType = DataType.LONG_OBJ)
    public Long workflowActionResponsibleParty;

    /**
     * Set when a "complete form" workflow answer completed the audit.
     */
    @DatabaseField(columnName = "IsCompletedByCompleteAuditWorkflowAnswer", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isCompletedByCompleteAuditWorkflowAnswer;

    /**
     * ORMLite and Gson both build instances through this constructor, so auditId starts as a fresh
     * UUID that the stored or parsed value then replaces.
     */
    public Audit() {
    }

    /**
     * Only the completion date counts; isClosed, set by the server, has no effect on the result.
     */
    public boolean isCompleted() {
        return completedDateTime != null;
    }

    /**
     * True when the due date lies before the given moment. Callers test completion and "today"
     * themselves.
     */
    public boolean isOverdue(Date now) {
        // Date.before is strict: with auditDate at 1000 ms and now at 2000 ms the result is true,
        // with both at 2000 ms it is false, and a null due date never counts as overdue.
        return auditDate != null && auditDate.before(now);
    }

    /**
     * Shows the audit by its name rather than by its id.
     */
    @Override
    public String toString() {
        return auditName;
    }
}
