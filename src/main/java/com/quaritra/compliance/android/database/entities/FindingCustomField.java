/*
 * Maps one stored value of a custom field on a finding: a row pairs a finding id and a custom
 * field id with a string value and a soft-delete flag. The JSON keys (Id, EntityId, Value,
 * CustomFieldId) differ from the column names, so the same object reads JSON and writes the
 * database through two separate sets of names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = FindingCustomField.TABLE_NAME)
public class FindingCustomField extends EntityWithIndexes {

    public static final String TABLE_NAME = "FindingCustomFields";

    public static final String COL_ID = "NonComplianceCustomFieldID";

    public static final String COL_FINDING_ID = "NonComplianceID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_FINDING_CUSTOM_FIELD_VALUE = "NonComplianceCustomFieldValue";

    /**
     * The row key defaults to a random UUID string; a key loaded from the database or from JSON
     * replaces it.
     */
    @SerializedName("Id")
    @DatabaseField(
            columnName = COL_ID,
            id = true,
            dataType = DataType.STRING,
            canBeNull = false)
    public String findingCustomField = UUID.randomUUID().toString();

    /**
     * The finding id column is indexed so that all custom-field rows for one finding can be looked
     * up quickly.
     */
    @SerializedName("EntityId")
    @DatabaseField(
            columnName = COL_FINDING_ID,
            index = true,
            dataType = DataType.STRING)
    public String findingID;

    @SerializedName("Value")
    @DatabaseField(columnName = COL_FINDING_CUSTOM_FIELD_VALUE, dataType = DataType.STRING)
    public String findingCustomFieldValue;

    /**
     * This column is indexed as well, which allows lookups by custom field; the primitive long
     * holds 0 when no value is supplied.
     */
    @SerializedName("CustomFieldId")
    @DatabaseField(
            columnName = COL_CUSTOM_FIELD_ID,
            index = true,
            dataType = DataType.LONG,
            canBeNull = false)
    public long customFieldId;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * This field has no DatabaseField annotation, so ORMLite never stores it. It also has no
     * SerializedName annotation, so Gson uses the field name itself as the JSON key.
     */
    public int customFieldType;

    /**
     * With defaultValue "0", a row inserted without this column reads back as not deleted.
     */
    @DatabaseField(
            columnName = "IsDeleted",
            dataType = DataType.BOOLEAN,
            defaultValue = "0")
    public boolean isDeleted;
}
