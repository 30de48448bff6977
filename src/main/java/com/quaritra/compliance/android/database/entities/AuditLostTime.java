/*
 * Maps lost-time rows that have two indexed keys, AuditID and AuditQuestionID, so rows can be
 * found either by audit or by question.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Lost time recorded against an audit question. Only downloaded; the app keeps and deletes the rows
 * together with their question.
 */
@DatabaseTable(tableName = AuditLostTime.TABLE_NAME)
public class AuditLostTime {

    public static final String TABLE_NAME = "AuditLostTime";
    public static final String COL_ID = "AuditLostTimeID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDIT_QUESTION = "AuditQuestionID";

    /**
     * No initializer, so the id must come from the parsed row. A null id cannot be stored because
     * the column is non-null.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditLostTimeId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_AUDIT_QUESTION, index = true, dataType = DataType.STRING)
    public String auditQuestionId;

    /**
     * No SerializedName, so Gson reads this field by its Java name, modifiedDateTime.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * No-arg constructor for ORMLite and Gson. It leaves every field unset.
     */
    public AuditLostTime() {
    }
}
