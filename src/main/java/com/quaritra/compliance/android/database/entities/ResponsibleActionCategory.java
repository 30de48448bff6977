/*
 * ORMLite table that assigns responsibility for an action category. Each row has its own long key
 * and an indexed, required ActionCategoryID, and it may name a responsible user, a responsible
 * company, both or neither. The modified time is required and stored as epoch milliseconds.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

//this is for the Responsible Action Category
@DatabaseTable(tableName = ResponsibleActionCategory.TABLE_NAME)
public class ResponsibleActionCategory extends EntityWithIndexes {

    public static final String TABLE_NAME = "ResponsibleActionCategory";

    /**
     * Not static, yet final and set from a literal, so it is a compile-time constant that the id
     * annotation can use as its column name.
     */
    public final String RESPONSIBLE_ACTION_CATEGORY_ID = "ResponsibleActionCategoryID";

    /**
     * Public constants let queries filter on action category or responsible user without repeating
     * the literals.
     */
    public static final String COL_ACTION_CATEGORY_ID = "ActionCategoryID";
    public static final String COL_RESPONSIBLE_USER_ID = "ResponsibleUserID";

    @DatabaseField(dataType = DataType.LONG, columnName = RESPONSIBLE_ACTION_CATEGORY_ID, canBeNull = false, id = true)
    public long responsibleActionCategoryID;

    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY_ID, canBeNull = false, index = true)
    public long actionCategoryID;

    /**
     * Nullable Long, so a row with no responsible user stores NULL here.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = COL_RESPONSIBLE_USER_ID, canBeNull = true)
    public Long responsibleUserID;

    /**
     * Also nullable; nothing in the class checks that either the user or the company is set.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "ResponsibleCompanyID", canBeNull = true)
    public Long responsibleCompanyID;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;
}
