/*
 * Maps the Likelihood table, pairing a string id with a name and an integer code, and makes rows
 * Parcelable so they can pass between Android components. writeToParcel and the private Parcel
 * constructor must keep the same field order, and CREATOR calls that constructor when a parcel is
 * unpacked.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Likelihood")
public class Likelihood implements Parcelable {

    public static final String COL_ID = "LikelihoodID";
    public static final String COL_CODE = "Code";

    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.STRING)
    public String likelihoodId;
    @DatabaseField(canBeNull = false, columnName = "Name", dataType = DataType.STRING)
    public String name;
    @DatabaseField(canBeNull = false, columnName = "Code", dataType = DataType.INTEGER)
    public int code;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows; the Parcel constructor
     * below is private, so this one must stay.
     */
    public Likelihood() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is name, id, code, date; the constructor reads in the same order, so
        // changing one side alone puts values into the wrong fields.
        dest.writeString(name);
        dest.writeString(likelihoodId);
        dest.writeInt(code);
        // Stored as a Serializable, so a null date round-trips as null.
        dest.writeSerializable(modifiedDateTime);
    }

    private Likelihood(Parcel parcel) {

        name = parcel.readString();
        likelihoodId = parcel.readString();
        code = parcel.readInt();
        modifiedDateTime = (Date) parcel.readSerializable();
    }

    public static final Parcelable.Creator<Likelihood> CREATOR = new Parcelable.Creator<Likelihood>() {

        @Override
        public Likelihood createFromParcel(Parcel source) {
            return new Likelihood(source);
        }

        @Override
        public Likelihood[] newArray(int size) {
            return new Likelihood[size];
        }
    };
}
