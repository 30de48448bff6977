package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A class, category and severity assigned to an audit, either on creation or by an answer
 * (auditAnswerId). Two rows are equal when they assign the same values for the same audit and
 * answer, whatever their row ids.
 */
@DatabaseTable(tableName = AuditClassCategory.TABLE_NAME)
public class AuditClassCategory {

    public static final String TABLE_NAME = "AuditClassCategory";
    public static final String COL_ID = "AuditClassCategoryID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDIT_ANSWER = "AuditAnswerID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_SEVERITY = "SeverityID";

    /**
     * Rows are built without an id and upserted, so each instance starts with a random one.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditClassCategoryId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * The answer whose selection added the row; null for rows chosen when the audit was created.
     */
    @SerializedName(COL_AUDIT_ANSWER)
    @DatabaseField(columnName = COL_AUDIT_ANSWER, dataType = DataType.STRING)
    public String auditAnswerId;

    /**
     * The plain Gson names of the next three fields are the ones of QTemplateClassCategory: a
     * form answer passes rows on as JSON that NewAuditActivity reads back as
     * QTemplateClassCategory. The server's column spelling is accepted when parsing.
     */
    @SerializedName(value = "qTemplateCategoryId", alternate = {COL_QTEMPLATE_CATEGORY})
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    @SerializedName(value = "qTemplateClassId", alternate = {COL_QTEMPLATE_CLASS})
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;

    @SerializedName(value = "severityId", alternate = {COL_SEVERITY})
    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING)
    public String severityId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditClassCategory() {
    }

    /**
     * Note the order: category before class.
     */
    public AuditClassCategory(String auditId, String auditAnswerId, Long qTemplateCategoryId,
                              Long qTemplateClassId, String severityId) {
        this.auditId = auditId;
        this.auditAnswerId = auditAnswerId;
        this.qTemplateCategoryId = qTemplateCategoryId;
        this.qTemplateClassId = qTemplateClassId;
        this.severityId = severityId;
        this.modifiedDateTime = new Date();
    }

    /**
     * Compares the assigned values only; the row id and the date are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuditClassCategory)) return false;

        AuditClassCategory that = (AuditClassCategory) o;

        if (auditId != null ? !auditId.equals(that.auditId) : that.auditId != null) return false;
        if (auditAnswerId != null ? !auditAnswerId.equals(that.auditAnswerId) : that.auditAnswerId != null)
            return false;
        if (qTemplateCategoryId != null ? !qTemplateCategoryId.equals(that.qTemplateCategoryId) : that.qTemplateCategoryId != null)
            return false;
        if (qTemplateClassId != null ? !qTemplateClassId.equals(that.qTemplateClassId) : that.qTemplateClassId != null)
            return false;
        return severityId != null ? severityId.equals(that.severityId) : that.severityId == null;
    }

    @Override
    public int hashCode() {
        int result = auditId != null ? auditId.hashCode() : 0;
        result = 31 * result + (auditAnswerId != null ? auditAnswerId.hashCode() : 0);
        result = 31 * result + (qTemplateCategoryId != null ? qTemplateCategoryId.hashCode() : 0);
        result = 31 * result + (qTemplateClassId != null ? qTemplateClassId.hashCode() : 0);
        result = 31 * result + (severityId != null ? severityId.hashCode() : 0);
        return result;
    }
}
