/*
 * Maps one row naming the default user for a specific role at an auditee, keyed by a
 * database-generated integer.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The default user of a specific role at an auditee. Only downloaded.
 */
@DatabaseTable(tableName = AuditeeRoleDefaultUser.TABLE_NAME)
public class AuditeeRoleDefaultUser {

    public static final String TABLE_NAME = "AuditeeRoleDefaultUser";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";
    public static final String COL_USER = "UserID";

    /**
     * Assigned by the database on create; a new instance holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Only this column is indexed. It also allows NULL, unlike the role and user ids.
     */
    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * Both this id and userId are primitive longs, so unset values are stored as 0 rather than
     * NULL.
     */
    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    public AuditeeRoleDefaultUser() {
    }
}
