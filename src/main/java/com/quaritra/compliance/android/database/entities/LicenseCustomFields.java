/*
 * Maps the LicenseCustomFields table, where each row stores the value of one custom field for one
 * license.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseCustomFields.TABLE_NAME)
public class LicenseCustomFields {
    public static final String TABLE_NAME = "LicenseCustomFields";

    /**
     * Assigned by the database on insert; a new object holds 0 until it is saved.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(canBeNull = false, columnName = "LicenseID", dataType = DataType.STRING)
    public String licenseId;

    @DatabaseField(canBeNull = false, columnName = "CustomFieldID", dataType = DataType.LONG)
    public long customFieldId;

    /**
     * Nullable, so a field can be recorded for a license with no value.
     */
    @DatabaseField(columnName = "CustomFieldValue", dataType = DataType.STRING)
    public String customFieldValue;
}
