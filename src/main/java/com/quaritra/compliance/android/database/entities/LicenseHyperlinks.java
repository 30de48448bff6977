/*
 * Describes one hyperlink of a license with ORMLite column mappings and a Gson name for the
 * license id; it has no table annotation and no id field.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class LicenseHyperlinks {

    public static final String COL_LICENSE = "LicenseID";
    @SerializedName("LicenseID")
    @DatabaseField(canBeNull = false, columnName = LicenseHyperlinks.COL_LICENSE, dataType = DataType.STRING)
    public String licenseId;
    @DatabaseField(canBeNull = false, columnName = "Hyperlink", dataType = DataType.STRING)
    public String hyperlink;
    /**
     * Title is optional, while the link itself is NOT NULL.
     */
    @DatabaseField(columnName = "Title", dataType = DataType.STRING)
    public String title;

}
