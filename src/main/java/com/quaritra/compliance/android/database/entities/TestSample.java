/*
 * Maps a test sample, keyed by a string id, to ORMLite and Gson; it links to its audit and,
 * optionally, to a test type by id.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Test sample taken in an audit; AuditAnswer.testSampleID points to it.
 */
@DatabaseTable(tableName = TestSample.TABLE_NAME)
public class TestSample {
    public static final String TABLE_NAME = "TestSample";
    public static final String COL_ID = "TestSampleID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_TEST_TYPE = "TestTypeID";
    public static final String COL_NAME = "Name";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String testSampleID;

    /**
     * Indexed, so an audit's samples are found without scanning the table.
     */
    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, index = true)
    public String auditId;

    /**
     * A boxed Long, so a sample without a test type stores NULL.
     */
    @SerializedName(COL_TEST_TYPE)
    @DatabaseField(columnName = COL_TEST_TYPE, dataType = DataType.LONG_OBJ)
    public Long testTypeId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
