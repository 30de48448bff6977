/*
 * Maps the HoursType table: a string key that the caller must supply, a non-null name, and a
 * modification time stored as epoch milliseconds.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "HoursType")
public class HoursType {
    @DatabaseField(columnName = "HoursTypeID",dataType = DataType.STRING,
            id = true,canBeNull = false)
    public String hoursTypeId;

    @DatabaseField(columnName = "Name",dataType = DataType.STRING,
            canBeNull = false)
    public String name;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;
}
