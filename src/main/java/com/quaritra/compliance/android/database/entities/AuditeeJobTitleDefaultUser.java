/*
 * Maps one row naming the default user for a job title at an auditee, keyed by a
 * database-generated integer.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The default user of a job title at an auditee. Only downloaded.
 */
@DatabaseTable(tableName = AuditeeJobTitleDefaultUser.TABLE_NAME)
public class AuditeeJobTitleDefaultUser {

    public static final String TABLE_NAME = "AuditeeJobTitleDefaultUser";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_JOB_TITLE = "JobTitleID";
    public static final String COL_USER = "UserID";

    /**
     * Assigned by the database on create; a new instance holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Only the auditee column is indexed, so lookups by job title or by user scan the table.
     */
    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * The job title id is text, whereas the user id is numeric.
     */
    @DatabaseField(columnName = COL_JOB_TITLE, dataType = DataType.STRING)
    public String jobTitleId;

    /**
     * This is a primitive long on a NOT NULL column, so an unset user is stored as 0.
     */
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    public AuditeeJobTitleDefaultUser() {
    }
}
