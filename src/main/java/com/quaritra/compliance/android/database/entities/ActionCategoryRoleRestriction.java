/*
 * ActionCategoryRoleRestriction stores one link between an action category and a specific role,
 * keyed by its own int id. The indexed ActionCategoryID column supports looking up the roles
 * allowed for a category, and COL_SPECIFIC_ROLE is public so queries can filter by role.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ActionCategoryRoleRestriction.TABLE_NAME)
public class ActionCategoryRoleRestriction extends EntityWithIndexes {
    public static final String TABLE_NAME = "ActionCategoryRoleRestriction";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    /**
     * No dataType is given, so ORMLite infers it from the int field.
     */
    @DatabaseField(id = true, columnName = "ID", canBeNull = false)
    public int id;

    @DatabaseField(columnName = "ActionCategoryID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long actionCategoryID;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
