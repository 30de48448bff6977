/*
 * ORMLite table restricting an action category to a specific role. It is keyed by a string rather
 * than a long, and both the category and the role are required long columns with no index.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RestrictActionCategoryByRole.TABLE_NAME)
public class RestrictActionCategoryByRole {
    public static final String TABLE_NAME = "RestrictActionCategoryByRole";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    /**
     * String primary key, while the job-title and user restriction tables use long keys.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "RestrictActionCategoryByRoleID", canBeNull = false, id = true)
    public String restrictActionCategoryByRoleId;

    /**
     * The capitalised field names here differ from the camel case used elsewhere, and Gson would
     * use these names as JSON keys.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY, canBeNull = false)
    public long ActionCategoryId;

    @DatabaseField(dataType = DataType.LONG, columnName = COL_SPECIFIC_ROLE, canBeNull = false)
    public long SpecificRoleId;
}
