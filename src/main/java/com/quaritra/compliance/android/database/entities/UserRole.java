/*
 * Maps one row of the UserRole join table, pairing a user with a specific role, both as numeric
 * ids in indexed, non-null columns; the primary key is generated by the database on insert.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a user to a specific role. SpecificRoleHelper.getRolesForUser reads it in raw SQL.
 */
@DatabaseTable(tableName = UserRole.TABLE_NAME)
public class UserRole {
    /**
     * These names are the ones the schema uses, so changing them renames the stored table or
     * columns.
     */
    public static final String TABLE_NAME = "UserRole";
    public static final String COL_ID = "ID";
    public static final String COL_USER = "UserID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false, index = true)
    public long userId;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long specificRoleId;
}
