/*
 * Maps a company's label for an audit status code to its table and carries it as a Parcel. The
 * database id, the status code and the label travel through writeToParcel, so an instance rebuilt
 * from a parcel has a null modifiedDateTime. toString returns the label, so an instance can be
 * shown directly as text.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A company's name for one of the audit status codes (AuditStatusCode). Parcelable so the filter
 * screen can keep the chosen status; the "all statuses" placeholder has the code -2.
 */
@DatabaseTable(tableName = SpecificAuditStatus.TABLE_NAME)
public class SpecificAuditStatus implements Parcelable {
    public static final String TABLE_NAME = "SpecificAuditStatus";
    public static final String COL_ID = "SpecificAuditStatusID";
    public static final String COL_AUDIT_STATUS_CODE = "AuditStatusCode";
    public static final String COL_AUDIT_STATUS_NAME = "AuditStatusName";

    /**
     * The key is supplied, not generated by the database.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long specificAuditStatusId;

    /**
     * Non-null long; an unset code is stored as 0.
     */
    @DatabaseField(columnName = COL_AUDIT_STATUS_CODE, dataType = DataType.LONG, canBeNull = false)
    public long auditStatusCode;

    @DatabaseField(columnName = COL_AUDIT_STATUS_NAME, dataType = DataType.STRING)
    public String auditStatusName;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public SpecificAuditStatus() {
        // needed by ormlite
    }

    /**
     * Reads in the order writeToParcel writes: id, code, name. The date is not parcelled.
     */
    protected SpecificAuditStatus(Parcel in) {
        // Two longs, then a string; adding a field means adding it at the same position here and
        // in writeToParcel.
        specificAuditStatusId = in.readLong();
        auditStatusCode = in.readLong();
        auditStatusName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the order the Parcel constructor reads: id, code, name.
        dest.writeLong(specificAuditStatusId);
        dest.writeLong(auditStatusCode);
        dest.writeString(auditStatusName);
    }

    /**
     * Android finds this creator only through a public static field named CREATOR.
     */
    public static final Parcelable.Creator<SpecificAuditStatus> CREATOR = new Parcelable.Creator<SpecificAuditStatus>() {
        @Override
        public SpecificAuditStatus createFromParcel(Parcel in) {
            return new SpecificAuditStatus(in);
        }

        @Override
        public SpecificAuditStatus[] newArray(int size) {
            return new SpecificAuditStatus[size];
        }
    };

    /**
     * Returns null when no name is stored.
     */
    @Override
    public String toString() {
        return auditStatusName;
    }
}
