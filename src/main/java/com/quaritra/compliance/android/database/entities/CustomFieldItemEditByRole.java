/*
 * ORMLite link table that pairs a custom field item with a specific role, both by numeric ID.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemEditByRole.TABLE_NAME)
public class CustomFieldItemEditByRole {
    public static final String TABLE_NAME = "CustomFieldItemEditByRole";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";

    /**
     * The database assigns this key on insert.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    /**
     * Indexed like the item column, so a lookup can start from either the item or the role.
     */
    @DatabaseField(columnName = "SpecificRoleID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long specificRoleID;
}
