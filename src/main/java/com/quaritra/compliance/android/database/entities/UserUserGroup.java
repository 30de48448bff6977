/*
 * Maps one row of the UserUserGroup join table, pairing a numeric user id with a string user group
 * id, both indexed and non-null.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a user to a user group.
 */
@DatabaseTable(tableName = UserUserGroup.TABLE_NAME)
public class UserUserGroup {
    public static final String TABLE_NAME = "UserUserGroup";
    public static final String COL_ID = "ID";
    public static final String COL_USER = "UserID";
    public static final String COL_USER_GROUP = "UserGroupID";

    /**
     * Generated int key, unlike the long keys of the other link tables; it is assigned on insert
     * and written back to this field.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false, index = true)
    public long userId;

    @DatabaseField(columnName = COL_USER_GROUP, dataType = DataType.STRING, canBeNull = false, index = true)
    public String userGroupId;
}
