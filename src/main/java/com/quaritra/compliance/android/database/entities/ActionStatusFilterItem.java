/*
 * Stores one (filter, status) pair as a row with its own string key. The statuses of a filter are
 * found by querying the indexed actionStatusFilterId. actionStatusId holds an ActionStatus id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an ActionStatusFilter to one of the action statuses it selects.
 */
@DatabaseTable(tableName = ActionStatusFilterItem.TABLE_NAME)
public class ActionStatusFilterItem {

    public static final String TABLE_NAME = "ActionStatusFilterItem";
    public static final String COL_ID = "ActionStatusFilterItemID";
    public static final String COL_FILTER = "ActionStatusFilterID";
    public static final String COL_ACTION_STATUS = "ActionStatusID";

    /**
     * String key that may not be null and gets no default, so it has to be set before the row is
     * saved.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionStatusFilterItemId;

    @DatabaseField(columnName = COL_FILTER, index = true, dataType = DataType.STRING)
    public String actionStatusFilterId;

    /**
     * Not nullable, so every item names exactly one status.
     */
    @DatabaseField(columnName = COL_ACTION_STATUS, dataType = DataType.LONG, canBeNull = false)
    public long actionStatusId;

    public ActionStatusFilterItem() {
    }
}
