/*
 * ORMLite table restricting an action category to a user. Each row has a required long key,
 * ActionCategoryID and UserID, and none of them is indexed.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RestrictActionCategoryByUser.TABLE_NAME)
public class RestrictActionCategoryByUser {

    public static final String TABLE_NAME = "RestrictActionCategoryByUser";
    /**
     * Not static, but final and initialised with a literal, so the id annotation below can still
     * use it as a constant column name.
     */
    public final String RESTRICT_ACTION_CATEGORY_BY_USER_ID = "RestrictActionCategoryByUserID";

    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_USER = "UserID";

    @DatabaseField(dataType = DataType.LONG, columnName = RESTRICT_ACTION_CATEGORY_BY_USER_ID, canBeNull = false, id = true)
    public long restrictActionCategoryByUserID;

    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY, canBeNull = false)
    public long actionCategoryID;

    /**
     * Required long with no index, so finding restrictions for one user reads the whole table.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COL_USER, canBeNull = false)
    public long userID;
}
