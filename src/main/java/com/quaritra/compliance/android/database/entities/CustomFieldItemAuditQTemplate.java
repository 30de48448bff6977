/*
 * ORMLite link table that pairs a custom field item with a template identified by a string ID, one
 * row per pair.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemAuditQTemplate.TABLE_NAME)
public class CustomFieldItemAuditQTemplate {
    public static final String TABLE_NAME = "CustomFieldItemAuditQTemplate";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_UNIQUE_TEMPLATE = "UniqueTemplateID";

    /**
     * The database assigns this key on insert through generatedId.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Indexed for lookups by item. The template side is a non-null string, not a number.
     */
    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "UniqueTemplateID", dataType = DataType.STRING,
            canBeNull = false)
    public String uniqueTemplateID;
}
