/*
 * Keeps one row for each number issued to an action, with the time it was created. The database
 * assigns the row id, and the indexed actionId lets all numbers of one action be queried together.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Local history of the numbers issued to actions. It is neither downloaded nor uploaded.
 */
@DatabaseTable(tableName = ActionNumberHistory.TABLE_NAME)
public class ActionNumberHistory {

    public static final String TABLE_NAME = "ActionNumberHistory";
    public static final String COL_ACTION = "ActionID";

    /**
     * generatedId means the database fills this on insert; until then a new object holds 0.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_ACTION, index = true, dataType = DataType.STRING)
    public String actionId;

    /**
     * The number may not be null, so every history row carries a number.
     */
    @DatabaseField(columnName = "Number", dataType = DataType.LONG, canBeNull = false)
    public long number;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    public ActionNumberHistory() {
    }
}
