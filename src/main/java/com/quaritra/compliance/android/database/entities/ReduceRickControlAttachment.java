/*
 * ORMLite-mapped attachment of a reduce-risk control, keyed by a string ID and tied to its parent
 * control through a string ReduceRiskControlID. The class has no DatabaseTable annotation, so any
 * table name comes from ORMLite's defaults. Only the two ID fields carry SerializedName keys; Gson
 * maps the other fields under their Java names. Both timestamps use DATE_LONG, so they are stored
 * as epoch milliseconds.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ReduceRickControlAttachment {

    public static final String COL_REDUCE_RISK_CONTROL_ATTACHMENT = "ReduceRiskControlAttachmentID";
    /**
     * Private, unlike the attachment ID constant, so only this class can name the parent-control
     * column through it.
     */
    private static final String COL_REDUCE_RISK_CONTROL = "ReduceRiskControlID";

    /**
     * String primary key, required and supplied by the caller or the JSON, since nothing here
     * generates it.
     */
    @SerializedName(COL_REDUCE_RISK_CONTROL_ATTACHMENT)
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL_ATTACHMENT, dataType = DataType.STRING, canBeNull = false, id = true)
    public String reduceRiskControlAttachmentId;

    @SerializedName(COL_REDUCE_RISK_CONTROL)
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL, dataType = DataType.STRING, canBeNull = false)
    public String reduceRiskControlId;

    @DatabaseField(dataType = DataType.STRING, columnName = "OriginalFileName", canBeNull = false)
    public String originalFileName;

    @DatabaseField(dataType = DataType.STRING, columnName = "AttachmentPath", canBeNull = false)
    public String attachmentPath;

    /**
     * Required integer code; this class gives no meaning to its values.
     */
    @DatabaseField(dataType = DataType.INTEGER, columnName = "AttachmentTypeCode", canBeNull = false)
    public int attachmentTypeCode;

    /**
     * The only nullable column here, so a row may be saved without a creation time; the modified
     * time is required.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
    public Date createdDateTime;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;

    /**
     * The capitalised field name makes Gson's default JSON key IsConfidential, which equals the
     * column name even without SerializedName.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsConfidential", canBeNull = false)
    public boolean IsConfidential;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsDeleted", canBeNull = false)
    public boolean isDeleted;

    @DatabaseField(dataType = DataType.LONG, columnName = "UserID", canBeNull = false)
    public long userId;
}
