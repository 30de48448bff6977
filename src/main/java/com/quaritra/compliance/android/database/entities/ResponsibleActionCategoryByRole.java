/*
 * ORMLite table linking an action category to a specific role for responsibility. It has a long
 * primary key, and both the category and the role are required long columns. Only the category is
 * indexed, under a fixed index name.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ResponsibleActionCategoryByRole.TABLE_NAME)
public class ResponsibleActionCategoryByRole extends EntityWithIndexes {

    public static final String TABLE_NAME = "ResponsibleActionCategoryByRole";
    public static final String COLUMN_ID = "ResponsibleActionCategoryByRoleID";
    /**
     * Private index name passed to the ActionCategoryID index, so the index gets this exact name
     * rather than one ORMLite would derive.
     */
    private static final String INDEX_ACTIONCATEGORY_ID = "responsibleactioncat_idx_actioncategoryid";

    public static final String COL_ACTION_CATEGORY_ID = "ActionCategoryID";
    public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";
    /**
     * Required long primary key, taken from the data rather than generated.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COLUMN_ID, canBeNull = false, id = true)
    public long responsibleActionCategoryByRoleID;

    @DatabaseField(dataType = DataType.LONG, columnName = COL_ACTION_CATEGORY_ID, canBeNull = false, index = true, indexName = INDEX_ACTIONCATEGORY_ID)
    public long actionCategoryID;

    /**
     * Required but not indexed, so lookups by role alone scan the table.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = COL_SPECIFIC_ROLE_ID, canBeNull = false)
    public long specificRoleID;

}
