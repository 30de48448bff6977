/*
 * Describes one attachment of an obligation with ORMLite column mappings and Gson names for its
 * two ids. Rows are keyed by a string attachment id and carry the stored path, original file name,
 * a user id, both timestamps and an IsDeleted flag; the class has no @DatabaseTable annotation.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ObligationAttachments {
    @SerializedName("ObligationAttachmentID")
    @DatabaseField(canBeNull = false, columnName = "ObligationAttachmentID", id = true, dataType = DataType.STRING)
    public String obligationAttachmentId;
    @SerializedName("ObligationID")
    @DatabaseField(canBeNull = false, columnName = ObligationAttachments.COL_OBLIGATION, dataType = DataType.STRING)
    public String obligationId;
    @DatabaseField(canBeNull = false, columnName = "AttachmentTypeCode", dataType = DataType.INTEGER)
    public int attachmentTypeCode;
    @DatabaseField(canBeNull = false, columnName = "AttachmentPath", dataType = DataType.STRING)
    public String attachmentPath;
    @DatabaseField(canBeNull = false, columnName = "OriginalFileName", dataType = DataType.STRING)
    public String originalFileName;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    /**
     * Required boolean that starts false on a new object, so a new attachment is saved as not
     * deleted.
     */
    @DatabaseField(canBeNull = false, columnName = "IsDeleted", dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(canBeNull = false, columnName = "UserID", dataType = DataType.LONG)
    public long userId;

    /**
     * Declared after the fields, yet the annotation above can read it because annotation values
     * may use static constants from anywhere in the class.
     */
    public static final String COL_OBLIGATION = "ObligationID";
    public static final String COL_OBLIGATION_ATTACHMENT = "ObligationAttachmentID";

}
