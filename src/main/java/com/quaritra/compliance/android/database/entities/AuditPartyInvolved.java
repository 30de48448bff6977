package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A user involved in an audit. Not final: the party answer view builds anonymous subclasses.
 */
@DatabaseTable(tableName = AuditPartyInvolved.TABLE_NAME)
public class AuditPartyInvolved {

    public static final String TABLE_NAME = "AuditPartyInvolved";
    public static final String COL_ID = "AuditPartyInvolvedID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_USER = "UserID";
    public static final String COL_INVOLVEMENT_TYPE = "InvolvementTypeID";

    /**
     * Neither creator sets an id, and the party answer stores it at once, so each instance
     * starts with a random one.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditPartyInvolvedId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    @SerializedName(COL_INVOLVEMENT_TYPE)
    @DatabaseField(columnName = COL_INVOLVEMENT_TYPE, dataType = DataType.LONG_OBJ)
    public Long involvementTypeId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Persisted, so a party never sent to the server is still deleted outright after a reload.
     */
    @DatabaseField(columnName = "IsNew", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isNew;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    public AuditPartyInvolved() {
    }
}
