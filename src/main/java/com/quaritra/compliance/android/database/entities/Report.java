/*
 * ORMLite table of reports, each with a required long ID that serves as both primary key and
 * indexed column, and a required string Key.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName= "Report")
public class Report extends EntityWithIndexes {

    @DatabaseField(columnName = "ID", id = true, dataType = DataType.LONG, index = true, canBeNull = false)
    public long id;

    /**
     * The column is literally named Key; it is required, but it is neither indexed nor unique.
     */
    @DatabaseField(columnName = "Key", dataType = DataType.STRING, canBeNull = false)
    public String key;

}
