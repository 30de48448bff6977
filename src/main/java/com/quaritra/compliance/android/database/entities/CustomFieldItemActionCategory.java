/*
 * ORMLite link table that pairs a custom field item with an action category, one row per pair.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemActionCategory.TABLE_NAME)
public class CustomFieldItemActionCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "CustomFieldItemActionCategory";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";

    /**
     * generatedId lets the database assign this key on insert, so callers leave it unset.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Indexed so the rows for one custom field item can be found without a full scan.
     */
    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "ActionCategoryID", dataType = DataType.LONG,
            canBeNull = false)
    public long actionCategoryID;
}
