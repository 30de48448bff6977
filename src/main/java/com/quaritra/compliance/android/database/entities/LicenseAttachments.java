/*
 * Describes one attachment of a license for both ORMLite columns and Gson JSON; the class has no
 * @DatabaseTable annotation and declares no id field, so no column here is marked as a key.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class LicenseAttachments {
    @SerializedName("LicenseID")
    @DatabaseField(canBeNull = false, columnName = LicenseAttachments.COL_LICENSE, dataType = DataType.STRING)
    public String licenseId;
    @DatabaseField(canBeNull = false, columnName = "AttachmentTypeCode", dataType = DataType.INTEGER)
    public int attachmentTypeCode;
    @DatabaseField(canBeNull = false, columnName = "AttachmentPath", dataType = DataType.STRING)
    public String attachmentPath;
    @DatabaseField(canBeNull = false, columnName = "OriginalFileName", dataType = DataType.STRING)
    public String originalFileName;
    /**
     * Read by the licenseId annotation above; a static constant may be used there even though it
     * is declared later.
     */
    public static final String COL_LICENSE = "LicenseID";


}
