/*
 * ORMLite table restricting an action category by job title. Each row has a long key, a required
 * ActionCategoryID and a required string JobTitleID, and no column is indexed.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RestrictActionCategoryByJobTitle.TABLE_NAME)
public class RestrictActionCategoryByJobTitle {

    /**
     * Instance field rather than static, and the id column spells out the same literal directly.
     */
    public final String COL_ID = "RestrictActionCategoryByJobTitleID";
    public static final String TABLE_NAME = "RestrictActionCategoryByJobTitle";

    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";

    @DatabaseField(dataType = DataType.LONG, columnName = "RestrictActionCategoryByJobTitleID", canBeNull = false, id = true)
    public long restrictActionCategoryByJobTitleID;

    /**
     * Unlike the responsibility tables, this column has no index, so filtering by category scans
     * the table.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY, canBeNull = false)
    public long actionCategoryID;

    /**
     * Stored as a string, matching the job-title column of the responsibility variant.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "JobTitleID", canBeNull = false)
    public String jobTitleID;
}
