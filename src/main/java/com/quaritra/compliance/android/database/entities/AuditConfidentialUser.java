/*
 * Maps each confidential-user row for both ORMLite and Gson. Every key field carries a column name
 * and a matching JSON name, so a parsed server object can be stored as it is. Rows are keyed by a
 * string id and indexed by audit.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A user allowed to see a confidential audit. Only downloaded.
 */
@DatabaseTable(tableName = AuditConfidentialUser.TABLE_NAME)
public class AuditConfidentialUser {

    public static final String TABLE_NAME = "AuditConfidentialUser";
    public static final String COL_ID = "AuditConfidentialUserID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_USER = "UserID";

    /**
     * A random UUID is set at construction. A loaded row or JSON value that has an id replaces it.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditConfidentialUserId = UUID.randomUUID().toString();

    /**
     * Indexed so that the rows of one audit can be looked up by AuditID.
     */
    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * Primitive long, so a JSON object without UserID parses as 0 rather than null.
     */
    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    @SerializedName("CreatedDateTime")
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @SerializedName("ModifiedDateTime")
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditConfidentialUser() {
    }
}
