/*
 * Maps one stored value of one custom field for one auditee. The row is keyed by a string UUID,
 * and its creation and modification times are kept as epoch milliseconds. The column-name
 * constants let queries refer to these columns by name.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * The value of one custom field for one auditee. Local edits are uploaded after their
 * ModifiedDateTime.
 */
@DatabaseTable(tableName = AuditeeCustomField.TABLE_NAME)
public class AuditeeCustomField {

    public static final String TABLE_NAME = "AuditeeCustomField";
    public static final String COL_ID = "AuditeeCustomFieldID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_VALUE = "AuditeeCustomFieldValue";
    public static final String COL_MODIFIED_DATE = "ModifiedDateTime";

    /**
     * New rows are upserted without an id, so each instance starts with a random one.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditeeCustomFieldId = UUID.randomUUID().toString();

    /**
     * The auditee column is indexed so that lookups by auditee avoid a full scan. Unlike the key,
     * it has no NOT NULL constraint.
     */
    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * This is a primitive long, so an unset custom field id is stored as 0, never NULL.
     */
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false)
    public long customFieldId;

    @DatabaseField(columnName = COL_VALUE, dataType = DataType.STRING)
    public String auditeeCustomFieldValue;

    /**
     * This is also primitive, so an instance saved without a user stores 0 here.
     */
    @DatabaseField(columnName = "UpdatedByUserID", dataType = DataType.LONG)
    public long updatedByUserId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    /**
     * DATE_LONG stores the Date as milliseconds since the epoch, which keeps comparisons between
     * modification times numeric.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * ORMLite uses this constructor to build instances from rows. The UUID initialiser still runs,
     * and the stored key then overwrites it.
     */
    public AuditeeCustomField() {
    }
}
