/*
 * Maps a schedule task row, keyed by a string id with a change time, for both ORMLite and Gson.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Schedule task an action can belong to (Action.scheduleTaskId).
 */
@DatabaseTable(tableName = ScheduleTask.TABLE_NAME)
public class ScheduleTask {
    public static final String TABLE_NAME = "ScheduleTask";
    public static final String COL_ID = "ScheduleTaskID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * The JSON key and the column share the COL_ID constant, so changing it changes both the table
     * column and the expected JSON key.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String scheduleTaskId;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
