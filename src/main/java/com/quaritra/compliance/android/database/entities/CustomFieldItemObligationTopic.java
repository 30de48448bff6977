/*
 * ORMLite link table that pairs a custom field item, by numeric ID, with an obligation topic, by
 * string ID.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemObligationTopic.TABLE_NAME)
public class CustomFieldItemObligationTopic {
    public static final String TABLE_NAME = "CustomFieldItemObligationTopic";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";

    /**
     * The database generates this key on insert.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Indexed for lookups by item. The topic column is a non-null string and has no index.
     */
    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "ObligationTopicID", dataType = DataType.STRING,
            canBeNull = false)
    public String obligationTopicID;
}
