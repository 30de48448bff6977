/*
 * ORMLite table linking an action category to a job title for responsibility. Each row has a long
 * primary key, an indexed long ActionCategoryID and a required JobTitleID stored as a string. It
 * does not extend EntityWithIndexes, unlike the other responsibility tables shown.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ResponsibleActionCategoryByJobTitle.TABLE_NAME)
public class ResponsibleActionCategoryByJobTitle {

    public static final String TABLE_NAME = "ResponsibleActionCategoryByJobTitle";
    public static final String RESPONSIBLE_ACTION_CATEGORY_BY_JOB_TITLE_ID = "ResponsibleActionCategoryByJobTitleID";
    public static final String COL_ACTION_CATEGORY_ID = "ActionCategoryID";
    public static final String COL_JOB_TITLE_ID = "JobTitleID";

    /**
     * Required long primary key that comes from the data, since generatedId is not set.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = RESPONSIBLE_ACTION_CATEGORY_BY_JOB_TITLE_ID, canBeNull = false, id = true)
    public long responsibleActionCategoryByJobTitleID;

    /**
     * Indexed so that all job titles for one category can be found without scanning the table.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY_ID, canBeNull = false, index = true)
    public long actionCategoryID;

    /**
     * The job title is a string, while the role and user variants store their other side as long.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = COL_JOB_TITLE_ID, canBeNull = false)
    public String jobTitleID;
}
