/*
 * Stores rows that relate a group id to a parent group id together with an integer Level, under a
 * database-generated integer key. Both id columns are indexed and non-null, so rows can be found
 * by either side of the relation.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GroupSubGroups.TABLE_NAME)
public class GroupSubGroups extends EntityWithIndexes {

    public static final String TABLE_NAME = "GroupSubGroups";

    public static final String COL_GENERATED_ID = "Id";
    public static final String COL_GROUP_ID = "GroupID";
    public static final String COL_PARENT_GROUP_ID = "ParentGroupID";

    /**
     * The database assigns this key on insert; unsaved instances hold 0.
     */
    @DatabaseField(columnName = COL_GENERATED_ID, dataType = DataType
            .INTEGER, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_GROUP_ID, dataType = DataType.LONG, index = true, canBeNull =
            false)
    public long groupId;

    @DatabaseField(columnName = COL_PARENT_GROUP_ID, dataType = DataType
            .LONG, index = true, canBeNull = false)
    public long parentGroupId;

    /**
     * A non-null INTEGER column; because the field is a primitive int, an instance that is never
     * assigned a level stores 0.
     */
    @DatabaseField(columnName = "Level", dataType = DataType.INTEGER, canBeNull = false)
    public int level;

    public GroupSubGroups() {

    }
}
