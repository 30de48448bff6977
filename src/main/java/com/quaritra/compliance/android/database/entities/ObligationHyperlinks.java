/*
 * Describes one hyperlink of an obligation, keyed by a string hyperlink id, with ORMLite column
 * mappings and Gson names for both ids. It stores the link, an optional title, a user id, both
 * timestamps and a deletion flag, and has no table annotation.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ObligationHyperlinks {


    /**
     * Declared before the fields that use them; their values equal the Gson names, so JSON keys
     * and column names match.
     */
    public static final String COL_OBLIGATION = "ObligationID";
    public static final String COL_OBLIGATION_HYPERLINK = "ObligationHyperlinkID";
    @SerializedName("ObligationHyperlinkID")
    @DatabaseField(canBeNull = false, columnName = ObligationHyperlinks.COL_OBLIGATION_HYPERLINK, id = true, dataType = DataType.STRING)
    public String obligationHyperlinkId;
    @SerializedName("ObligationID")
    @DatabaseField(canBeNull = false, columnName = COL_OBLIGATION, dataType = DataType.STRING)
    public String obligationId;
    @DatabaseField(canBeNull = false, columnName = "Hyperlink", dataType = DataType.STRING)
    public String hyperlink;
    @DatabaseField(columnName = "Title", dataType = DataType.STRING)
    public String title;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    /**
     * NOT NULL; a new object starts false, so it is saved as not deleted.
     */
    @DatabaseField(canBeNull = false, columnName = "IsDeleted", dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(canBeNull = false, columnName = "UserID", dataType = DataType.LONG)
    public long userId;
}
