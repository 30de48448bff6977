/*
 * ORMLite link table that pairs a custom field item with an auditee type, both referenced by
 * numeric ID.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemAuditeeType.TABLE_NAME)
public class CustomFieldItemAuditeeType extends EntityWithIndexes {
    public static final String TABLE_NAME = "CustomFieldItemAuditeeType";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_AUDITEE_TYPE_ID = "AuditeeTypeID";

    /**
     * Surrogate key that the database assigns on insert.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Indexed so all auditee types for one item can be read without a full scan. Neither ID may be
     * null.
     */
    @DatabaseField(columnName = "CustomFieldItemID", dataType = DataType.LONG,
            index = true, canBeNull = false)
    public long customFieldItemID;

    @DatabaseField(columnName = "AuditeeTypeID", dataType = DataType.LONG,
            canBeNull = false)
    public long auditeeTypeID;
}
