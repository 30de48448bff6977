/*
 * Holds one class, category and severity assignment of an audit as a table row and a JSON object,
 * with the same text for each column name and JSON key. The four-argument constructor fills the
 * values and stamps the current time; the no-arg one serves ORMLite and Gson and leaves the date
 * null. equals and hashCode use only the audit id, class, category and severity, so two rows with
 * different UUIDs but the same values match in a set or list comparison.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A class, category and severity of an audit that only drives the event workflow. Two rows are
 * equal when they assign the same values to the same audit, whatever their row ids.
 */
@DatabaseTable(tableName = AuditWorkflowClassCategory.TABLE_NAME)
public class AuditWorkflowClassCategory {

    public static final String TABLE_NAME = "AuditWorkflowClassCategory";
    public static final String COL_ID = "AuditWorkflowClassCategoryID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_SEVERITY = "SeverityID";

    /**
     * A random UUID per instance; equals and hashCode ignore it, so a freshly built row can equal
     * a stored one.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditWorkflowClassCategoryId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_QTEMPLATE_CLASS)
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;

    @SerializedName(COL_QTEMPLATE_CATEGORY)
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    /**
     * Unlike class and category, the severity is a String and is compared with String.equals, so
     * case matters.
     */
    @SerializedName(COL_SEVERITY)
    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING)
    public String severityId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditWorkflowClassCategory() {
    }

    /**
     * Note the order: class before category.
     */
    public AuditWorkflowClassCategory(String auditId, Long qTemplateClassId, Long qTemplateCategoryId,
                                      String severityId) {
        this.auditId = auditId;
        this.qTemplateClassId = qTemplateClassId;
        this.qTemplateCategoryId = qTemplateCategoryId;
        this.severityId = severityId;
        // The time of construction, not of storing; equals leaves it out.
        this.modifiedDateTime = new Date();
    }

    /**
     * Compares the assigned values only; the row id and the date are left out.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null and accepts subclasses.
        if (!(o instanceof AuditWorkflowClassCategory)) return false;

        AuditWorkflowClassCategory that = (AuditWorkflowClassCategory) o;

        // Each field test treats two nulls as equal and a null against a value as different.
        if (auditId != null ? !auditId.equals(that.auditId) : that.auditId != null) return false;
        if (qTemplateClassId != null ? !qTemplateClassId.equals(that.qTemplateClassId) : that.qTemplateClassId != null)
            return false;
        if (qTemplateCategoryId != null ? !qTemplateCategoryId.equals(that.qTemplateCategoryId) : that.qTemplateCategoryId != null)
            return false;
        return severityId != null ? severityId.equals(that.severityId) : that.severityId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, folded with 31; a row with all four null hashes to
        // 0. Keep both methods in step.
        int result = auditId != null ? auditId.hashCode() : 0;
        result = 31 * result + (qTemplateClassId != null ? qTemplateClassId.hashCode() : 0);
        result = 31 * result + (qTemplateCategoryId != null ? qTemplateCategoryId.hashCode() : 0);
        result = 31 * result + (severityId != null ? severityId.hashCode() : 0);
        return result;
    }
}
