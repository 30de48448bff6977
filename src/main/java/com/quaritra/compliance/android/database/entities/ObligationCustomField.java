/*
 * Maps the ObligationCustomField table, where each row holds one custom field value for one
 * obligation, plus the id of the user who last updated it and both timestamps.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ObligationCustomField.TABLE_NAME)
public class ObligationCustomField {

    public static final String TABLE_NAME = "ObligationCustomField";

    /**
     * String key supplied by the caller, not generated by the database.
     */
    @DatabaseField(columnName = "ObligationCustomFieldID", id = true, dataType = DataType.STRING)
    public String obligationCustomFieldId;

    @DatabaseField(canBeNull = false, columnName = "ObligationID", dataType = DataType.STRING)
    public String obligationId;

    @DatabaseField(canBeNull = false, columnName = "CustomFieldID", dataType = DataType.LONG)
    public long customFieldId;

    /**
     * Nullable, so a field can be recorded without a value.
     */
    @DatabaseField(columnName = "CustomFieldValue", dataType = DataType.STRING)
    public String customFieldValue;


    @DatabaseField(canBeNull = false, columnName = "UpdatedByUserID", dataType = DataType.LONG)
    public long updatedByUserId;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;


    /**
     * Creation time is required here, unlike in several other entities in this package.
     */
    @DatabaseField(canBeNull = false, columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;


}
