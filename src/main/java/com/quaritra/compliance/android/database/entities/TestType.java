/*
 * Maps one test type dictionary row, a supplied long id with its name and change time, to ORMLite;
 * TestSample.testTypeId holds this id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Test type dictionary. Filled by the DICTIONARY sync only.
 */
@DatabaseTable(tableName = TestType.TABLE_NAME)
public class TestType {
    public static final String TABLE_NAME = "TestType";
    public static final String COL_ID = "TestTypeID";
    public static final String COL_NAME = "Name";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * The key is supplied, not generated by the database.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long testTypeId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
