/*
 * Maps one row of the FindingConfidentialUsers table, which links a finding, held by a string id,
 * to a user, held by a numeric id, so that this user can see a confidential finding. ORMLite
 * annotations map the fields to database columns and Gson annotations map them to JSON. Each COL_
 * constant serves as both the column name and the JSON key, so the database and JSON spell every
 * field the same way.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Entity that stores Users who should have access to confidential finding.
 */
@DatabaseTable(tableName = FindingConfidentialUser.TABLE_NAME)
public class FindingConfidentialUser {

    public static final String TABLE_NAME =
            "FindingConfidentialUsers";

    public static final String COL_ID =
            "FindingConfidentialUserID";

    public static final String COL_USER =
            "UserID";

    public static final String COL_FINDING_ID =
            "FindingID";

    public static final String COL_CREATED_DATE_TIME =
            "CreatedDateTime";

    public static final String COL_MODIFIED_DATE_TIME =
            "ModifiedDateTime";

    /**
     * Each new instance gets a random UUID string as its primary key, so an object built in memory
     * has an identity before it is saved; a key read from the database or from JSON replaces this
     * value.
     */
    @DatabaseField(
            columnName = COL_ID,
            id = true,
            dataType = DataType.STRING,
            canBeNull = false)
    @SerializedName(COL_ID)
    public String findingConfidentialUserID = UUID.randomUUID().toString();

    @DatabaseField(
            columnName = COL_FINDING_ID,
            dataType = DataType.STRING,
            canBeNull = false)
    @SerializedName(COL_FINDING_ID)
    public String findingId;

    /**
     * Stored as a non-null LONG; because the field is a primitive, an instance that is never
     * assigned a user keeps 0 here.
     */
    @DatabaseField(
            columnName = COL_USER,
            dataType = DataType.LONG,
            canBeNull = false)
    @SerializedName(COL_USER)
    public long userId;

    /**
     * DATE_LONG stores the date as epoch milliseconds. Both timestamp columns are non-null and
     * have no initial value in this class, so the caller must set them before inserting a row.
     */
    @DatabaseField(
            columnName = COL_CREATED_DATE_TIME,
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    @SerializedName(COL_CREATED_DATE_TIME)
    public Date createdDateTime;

    @DatabaseField(
            columnName = COL_MODIFIED_DATE_TIME,
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    @SerializedName(COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

}
