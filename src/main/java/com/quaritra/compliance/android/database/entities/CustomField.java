/*
 * ORMLite mapping for the CustomField table: a numeric ID the caller supplies, a name, a numeric
 * type code, option values, date and time display flags, and a default value.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomField.TABLE_NAME)
public class CustomField extends EntityWithIndexes {


    /**
     * The annotations in this class read both constants, so renaming them changes the table and
     * the key column. Queries can use the same constants to avoid retyping the names.
     */
    public static final String TABLE_NAME = "CustomField";
    public static final String COL_ID = "CustomFieldID";

    // start fields section

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG,
            canBeNull = false)
    public long customFieldId;

    @DatabaseField(columnName = "CustomFieldName", dataType = DataType.STRING)
    public String customFieldName;

    @DatabaseField(columnName = "CustomFieldType", dataType = DataType.INTEGER,
            canBeNull = false)
    public int customFieldType;

    @DatabaseField(columnName = "CustomFieldValues", dataType = DataType.STRING)
    public String customFieldValues;

    /**
     * Primitive booleans in non-null columns, so they are stored as false when not set.
     */
    @DatabaseField(columnName = "IsShowDate", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isShowDate;

    @DatabaseField(columnName = "IsShowTime", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isShowTime;

    @DatabaseField(columnName = "DefaultValue", dataType = DataType.STRING)
    public String defaultValue;

    // end fields section
}
