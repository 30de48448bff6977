/*
 * Holds one risk level row and lets it pass between Android components as a Parcelable. A Parcel
 * is read back by position, so writeToParcel and the private Parcel constructor must list the same
 * fields in the same order and with matching types. Android uses CREATOR to rebuild a single
 * instance or to allocate an array.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A named risk level covering the scores LowValue..HighValue (both inclusive). riskLevelColor is
 * an ARGB colour for the matrix cell background.
 */
@DatabaseTable(tableName = RiskLevel.TABLE_NAME)
public class RiskLevel implements Parcelable {
    public static final String TABLE_NAME = "RiskLevel";
    public static final String COL_ID = "RiskLevelID";
    public static final String COL_LOW_VALUE = "LowValue";
    public static final String COL_HIGH_VALUE = "HighValue";

    /**
     * A string primary key taken from the source, not generated.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String riskLevelId;

    @DatabaseField(columnName = "RiskLevelName", dataType = DataType.STRING)
    public String riskLevelName;

    /**
     * Stored as a signed int. An opaque ARGB colour such as 0xFFFF0000 has its top bit set and
     * therefore reads as a negative number.
     */
    @DatabaseField(columnName = "RiskLevelColor", dataType = DataType.INTEGER, canBeNull = false)
    public int riskLevelColor;

    /**
     * Both bounds count. With a low of 5 and a high of 9, the scores 5, 6, 7, 8 and 9 all fall in
     * this level.
     */
    @DatabaseField(columnName = COL_LOW_VALUE, dataType = DataType.INTEGER, canBeNull = false)
    public int lowValue;

    @DatabaseField(columnName = COL_HIGH_VALUE, dataType = DataType.INTEGER, canBeNull = false)
    public int highValue;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public RiskLevel() {
        // needed by ormlite
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private RiskLevel(Parcel in) {
        riskLevelId = in.readString();
        riskLevelName = in.readString();
        riskLevelColor = in.readInt();
        lowValue = in.readInt();
        highValue = in.readInt();
        // readSerializable returns null when null was written, so a missing modifiedDateTime
        // survives the round trip as null.
        modifiedDateTime = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(riskLevelId);
        dest.writeString(riskLevelName);
        dest.writeInt(riskLevelColor);
        dest.writeInt(lowValue);
        dest.writeInt(highValue);
        // Date is Serializable, so it goes through Java serialization rather than being written as
        // a long.
        dest.writeSerializable(modifiedDateTime);
    }

    public static final Parcelable.Creator<RiskLevel> CREATOR = new Parcelable.Creator<RiskLevel>() {
        @Override
        public RiskLevel createFromParcel(Parcel source) {
            return new RiskLevel(source);
        }

        @Override
        public RiskLevel[] newArray(int size) {
            // Used when an array of levels is unparcelled. The slots start as null until they are
            // filled.
            return new RiskLevel[size];
        }
    };

    @Override
    public String toString() {
        // Code that shows the object as text displays the level name. The result is null when no
        // name is set.
        return riskLevelName;
    }
}
