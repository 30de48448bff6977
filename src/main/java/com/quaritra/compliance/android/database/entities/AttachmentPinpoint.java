/*
 * Stores one pinpoint as an ORMLite row filled by Gson, linked to both its attachment and its
 * audit.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A pinpoint marked on an audit attachment image. Only downloaded; the app keeps and deletes the
 * rows together with their attachment.
 */
@DatabaseTable(tableName = AttachmentPinpoint.TABLE_NAME)
public class AttachmentPinpoint {

    public static final String TABLE_NAME = "AttachmentPinpoint";
    public static final String COL_ID = "AttachmentPinpointID";
    public static final String COL_AUDIT_ATTACHMENT = "AuditAttachmentID";
    public static final String COL_AUDIT = "AuditID";

    /**
     * A string key taken from the incoming data, not generated locally.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String attachmentPinpointId;

    /**
     * Both links are indexed, so the pinpoints of one attachment or of a whole audit can be
     * selected directly.
     */
    @SerializedName(COL_AUDIT_ATTACHMENT)
    @DatabaseField(columnName = COL_AUDIT_ATTACHMENT, index = true, dataType = DataType.STRING)
    public String auditAttachmentId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * Boxed, so a pinpoint without coordinates keeps null rather than 0.
     */
    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    public AttachmentPinpoint() {
    }
}
