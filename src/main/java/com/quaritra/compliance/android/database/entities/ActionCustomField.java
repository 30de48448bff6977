/*
 * Maps one row of ActionCustomFields for ORMLite and one JSON object for Gson, with no behaviour
 * beyond its fields. Each row pairs an action (actionId) with a custom field definition
 * (customFieldId), both indexed, and holds the value as text.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * The value of one custom field for one action. The JSON keys follow the generic shape of the
 * action module ("Id", "EntityId", "Value", "CustomFieldId"), as FindingCustomField does.
 */
@DatabaseTable(tableName = ActionCustomField.TABLE_NAME)
public class ActionCustomField {

    public static final String TABLE_NAME = "ActionCustomFields";

    public static final String COL_ID = "ActionCustomFieldID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_VALUE = "ActionCustomFieldValue";

    /**
     * A random UUID gives a new row a key before any save; loading or parsing overwrites it.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionCustomFieldId = UUID.randomUUID().toString();

    @SerializedName("EntityId")
    @DatabaseField(columnName = COL_ACTION, index = true, dataType = DataType.STRING)
    public String actionId;

    /**
     * A primitive long, so JSON without "CustomFieldId" leaves 0 rather than null.
     */
    @SerializedName("CustomFieldId")
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, index = true, dataType = DataType.LONG, canBeNull = false)
    public long customFieldId;

    @SerializedName("Value")
    @DatabaseField(columnName = COL_VALUE, dataType = DataType.STRING)
    public String actionCustomFieldValue;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    public ActionCustomField() {
    }
}
