/*
 * Stores one action status as a row keyed by a long id, with a display name. toString returns that
 * name, so code that calls toString shows the name.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of the action statuses. Action.actionStatusCode holds one of these ids.
 */
@DatabaseTable(tableName = ActionStatus.TABLE_NAME)
public class ActionStatus {

    public static final String TABLE_NAME = "ActionStatus";
    public static final String COL_ID = "ActionStatusID";
    public static final String COL_NAME = "Name";

    /**
     * Long key that may not be null; it is the value an action's status code refers to.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long actionStatusId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    public ActionStatus() {
    }

    @Override
    public String toString() {
        return name;
    }
}
