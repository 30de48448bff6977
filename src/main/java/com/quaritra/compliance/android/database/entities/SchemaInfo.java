/*
 * Keeps a schema version number per row under a database-generated integer id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Schema version record of the local database.
 */
@DatabaseTable(tableName = SchemaInfo.TABLE_NAME)
public class SchemaInfo {
    public static final String TABLE_NAME = "SchemaInfo";
    public static final String COL_ID = "ID";
    public static final String COL_VERSION = "Version";

    /**
     * generatedId makes the database assign the id on insert, so callers leave it at 0.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @DatabaseField(columnName = COL_VERSION, dataType = DataType.INTEGER, canBeNull = false)
    public int version;
}
