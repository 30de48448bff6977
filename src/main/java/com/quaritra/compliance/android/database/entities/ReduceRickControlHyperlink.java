/*
 * ORMLite-mapped hyperlink attached to a reduce-risk control, with a required title and URL text,
 * keyed by a string ID and tied to its parent by a string ReduceRiskControlID. Like the attachment
 * entity, it has no DatabaseTable annotation, and only the two ID fields have explicit JSON keys.
 * The timestamps are stored as epoch milliseconds, and only the creation time may be null.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ReduceRickControlHyperlink {

    public static final String COL_REDUCE_RISK_CONTROL_HYPERLINK = "ReduceRiskControlHyperlinkID";
    /**
     * Public here, so other code can build queries on the parent-control column by name.
     */
    public static final String COL_REDUCE_RISK_CONTROL = "ReduceRiskControlID";

    /**
     * Required string primary key; nothing in the class assigns a value.
     */
    @SerializedName(COL_REDUCE_RISK_CONTROL_HYPERLINK)
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL_HYPERLINK, dataType = DataType.STRING, canBeNull = false, id = true)
    public String reduceRiskControlHyperlinkId;

    @SerializedName(COL_REDUCE_RISK_CONTROL)
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL, dataType = DataType.STRING, canBeNull = false)
    public String reduceRiskControlId;

    @DatabaseField(dataType = DataType.STRING, columnName = "Title", canBeNull = false)
    public String title;

    @DatabaseField(dataType = DataType.STRING, columnName = "Hyperlink", canBeNull = false)
    public String hyperlink;

    /**
     * Nullable, whereas ModifiedDateTime must always be set before saving.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
    public Date createdDateTime;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;

    /**
     * The field's capital letter makes Gson's default key match the IsConfidential column.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsConfidential", canBeNull = false)
    public boolean IsConfidential;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsDeleted", canBeNull = false)
    public boolean isDeleted;

    @DatabaseField(dataType = DataType.LONG, columnName = "UserID", canBeNull = false)
    public long userId;
}
