/*
 * Links a question template to an audit filter status, one row per pair under a database-generated
 * id; Gson reads both ids from JSON keys equal to their column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Audit filter status of a question template.
 */
@DatabaseTable(tableName = TemplateAuditFilterStatus.TABLE_NAME)
public class TemplateAuditFilterStatus {
    public static final String TABLE_NAME = "TemplateAuditFilterStatus";
    public static final String COL_ID = "id";
    public static final String COL_TEMPLATE = "TemplateID";
    public static final String COL_AUDIT_FILTER_STATUS = "AuditFilterStatusID";

    /**
     * The database assigns the id on insert, and neither id column is unique, so saving the same
     * pair twice gives two rows.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    /**
     * Indexed, so fetching the statuses of one template does not scan the table.
     */
    @SerializedName(COL_TEMPLATE)
    @DatabaseField(columnName = COL_TEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long templateId;

    @SerializedName(COL_AUDIT_FILTER_STATUS)
    @DatabaseField(columnName = COL_AUDIT_FILTER_STATUS, dataType = DataType.LONG, canBeNull = false)
    public long auditFilterStatusId;
}
