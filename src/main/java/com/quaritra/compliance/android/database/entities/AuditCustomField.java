/*
 * Holds one audit's value for one custom field, stored through ORMLite and readable by Gson.
 * Lookups by audit use the indexed AuditID column. The three-argument constructor builds new rows
 * with the current time as their modification stamp.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * The value of one custom field for one audit.
 */
@DatabaseTable(tableName = AuditCustomField.TABLE_NAME)
public class AuditCustomField {

    public static final String TABLE_NAME = "AuditCustomField";
    public static final String COL_ID = "AuditCustomFieldID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    /**
     * Column of the stored value. The field has no SerializedName, so Gson does not use this name
     * for it.
     */
    public static final String COL_VALUE = "AuditCustomFieldValue";

    /**
     * Rows are created without an id, so each instance starts with a random one.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditCustomFieldId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_CUSTOM_FIELD_ID)
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false)
    public long customFieldId;

    /**
     * With no SerializedName, Gson matches this field by its Java name, auditCustomFieldValue, not
     * by the column name.
     */
    @DatabaseField(columnName = COL_VALUE, dataType = DataType.STRING)
    public String auditCustomFieldValue;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * ORMLite and Gson construct the object first and then fill its fields. Only the id has a
     * value at this point, and modifiedDateTime stays null.
     */
    public AuditCustomField() {
    }

    /**
     * Stamps modifiedDateTime with the current time. The id comes from its field initializer, so a
     * row built here can be upserted at once.
     */
    public AuditCustomField(String auditId, long customFieldId, String auditCustomFieldValue) {
        this.auditId = auditId;
        this.customFieldId = customFieldId;
        this.auditCustomFieldValue = auditCustomFieldValue;
        this.modifiedDateTime = new Date();
    }
}
