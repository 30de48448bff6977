/*
 * ORMLite link table that pairs a custom field item with a finding category, one row per pair,
 * keyed by an ID the database generates.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemFindingCategory.TABLE_NAME)
public class CustomFieldItemFindingCategory {
    public static final String TABLE_NAME = "CustomFieldItemFindingCategory";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";

    /**
     * The database assigns this on insert, so leave it unset.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Indexed for lookups by item; the finding category column has no index.
     */
    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "FindingCategoryID", dataType = DataType.LONG,
            canBeNull = false)
    public long findingCategoryID;
}
