/*
 * ORMLite mapping for CustomName rows: a numeric key the caller supplies, the numeric ID of an
 * item with an optional name for it, an optional company ID and a modification time.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CustomName")
public class CustomName extends EntityWithIndexes {

    // start fields section

    @DatabaseField(columnName = "CustomNameID", id = true,
            dataType = DataType.LONG, canBeNull = false)
    public long customNameId;

    @DatabaseField(columnName = "ItemID", dataType = DataType.LONG,
            canBeNull = false)
    public long itemId;

    @DatabaseField(columnName = "ItemName", dataType = DataType.STRING)
    public String itemName;

    /**
     * Nullable and indexed, so a row may have no company, and the rows for one company can be
     * looked up directly.
     */
    @DatabaseField(columnName = "CompanyID", dataType = DataType.LONG_OBJ,
            index = true)
    public Long companyId;

    @DatabaseField(columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    // end fields section
}
