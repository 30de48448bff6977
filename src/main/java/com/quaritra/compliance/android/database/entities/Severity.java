/*
 * Stores a severity as a string id with a display name and change time; toString returns the name,
 * so an instance can be shown directly as text.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Severity of a template category and class pair (see QTemplateClassCategory.SeverityID).
 */
@DatabaseTable(tableName = Severity.TABLE_NAME)
public class Severity {
    public static final String TABLE_NAME = "Severity";
    public static final String COL_ID = "SeverityID";
    public static final String COL_NAME = "Name";

    /**
     * The key is supplied, not generated by the database.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String severityId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Returns null when no name is stored.
     */
    @Override
    public String toString() {
        return name;
    }
}
