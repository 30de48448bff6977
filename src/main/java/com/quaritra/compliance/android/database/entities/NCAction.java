/*
 * Maps the NCAction table, a row of three required boolean settings and a modification time, keyed
 * by a database-generated integer id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = NCAction.TABLE_NAME)
public class NCAction extends EntityWithIndexes {

    public final static String TABLE_NAME = "NCAction";

    /**
     * Indexed as well as generated; 0 until the row is inserted.
     */
    @DatabaseField(canBeNull = false, columnName = "ID", index = true, dataType = DataType.INTEGER, generatedId = true)
    public int id;

    @DatabaseField(canBeNull = false, columnName = "RiskMatrix", dataType = DataType.BOOLEAN)
    public boolean riskMatrix;
    @DatabaseField(canBeNull = false, columnName = "ActionSchedule", dataType = DataType.BOOLEAN)
    public boolean actionSchedule;
    /**
     * The DueDate column holds a boolean, not a date.
     */
    @DatabaseField(canBeNull = false, columnName = "DueDate", dataType = DataType.BOOLEAN)
    public boolean dueDate;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;


}
