/*
 * Maps a company's label for a finding status code, with an int id and a change time, to ORMLite;
 * toString returns the label, so an instance can be shown directly as text.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A company's name for one of the finding status codes. findingStatusCode is the value stored in
 * Finding.statusCode.
 */
@DatabaseTable(tableName = SpecificFindingStatus.TABLE_NAME)
public class SpecificFindingStatus {
    public static final String TABLE_NAME = "SpecificFindingStatus";
    public static final String COL_ID = "SpecificFindingStatusID";
    public static final String COL_FINDING_STATUS_CODE = "FindingStatusCode";
    public static final String COL_NAME = "Name";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.INTEGER, canBeNull = false)
    public int specificFindingStatusId;

    /**
     * A primitive int with canBeNull=false, so a code that was never set is stored as 0.
     */
    @DatabaseField(columnName = COL_FINDING_STATUS_CODE, dataType = DataType.INTEGER, canBeNull = false)
    public int findingStatusCode;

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
