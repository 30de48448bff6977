/*
 * ORMLite mapping that stores one boolean setting per pair of custom field item and option ID,
 * keyed by an ID the database generates.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CustomFieldItemOption")
public class CustomFieldItemOption {
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_OPTION = "OptionID";

    /**
     * These are values to match against optionID. For example, a row holding optionID 14 keeps, in
     * value, the setting of SHOW_ON_WORKFLOW_DASHBOARD_OPTION for its item.
     */
    public static final int SHOW_ON_WORKFLOW_DASHBOARD_OPTION = 14;
    public static final int MANDATORY_OPTION = 0;

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "OptionID", dataType = DataType.INTEGER,
            canBeNull = false)
    public int optionID;

    /**
     * A non-null primitive, so it is stored as false unless set.
     */
    @DatabaseField(columnName = "Value", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean value;
}
