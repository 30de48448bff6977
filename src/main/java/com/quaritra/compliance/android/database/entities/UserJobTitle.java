/*
 * Maps one row of the UserJobTitle join table, pairing a numeric user id with a string job title
 * id. Both columns are indexed for lookups from either side, and the long key is filled in by the
 * database on insert.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a user to a job title. Job title ids are GUID strings, as in JobTitle.
 */
@DatabaseTable(tableName = UserJobTitle.TABLE_NAME)
public class UserJobTitle {
    public static final String TABLE_NAME = "UserJobTitle";
    public static final String COL_ID = "ID";
    public static final String COL_USER = "UserID";
    public static final String COL_JOB_TITLE = "JobTitleID";

    /**
     * With generatedId, leave this unset on create; ORMLite writes the assigned key back into the
     * field.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false, index = true)
    public long userId;

    @DatabaseField(columnName = COL_JOB_TITLE, dataType = DataType.STRING, canBeNull = false, index = true)
    public String jobTitleId;
}
