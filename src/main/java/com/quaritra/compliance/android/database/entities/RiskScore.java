/*
 * Maps one risk score row for ORMLite and lets the same object travel as a Parcel. The annotated
 * fields become columns of the table named by TABLE_NAME. The Parcel constructor and writeToParcel
 * must handle the fields in the same order, and Android rebuilds instances through CREATOR.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The score of one risk matrix cell: a consequence and likelihood pair. RiskLevel ranges map the
 * score to a level. Parcelable like Consequence and Likelihood, so a matrix cell can travel in an
 * Intent.
 */
@DatabaseTable(tableName = RiskScore.TABLE_NAME)
public class RiskScore implements Parcelable {
    public static final String TABLE_NAME = "RiskScore";
    public static final String COL_ID = "RiskScoreID";
    public static final String COL_CONSEQUENCE = "ConsequenceID";
    public static final String COL_LIKELIHOOD = "LikelihoodID";
    public static final String COL_SCORE = "Score";

    /**
     * The key is a string supplied by the caller, not generated by the database, so each row needs
     * one before it is saved.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String riskScoreId;

    /**
     * Indexed, like likelihoodId, so looking up a cell by either axis does not scan the whole
     * table.
     */
    @DatabaseField(columnName = COL_CONSEQUENCE, dataType = DataType.STRING, index = true)
    public String consequenceId;

    @DatabaseField(columnName = COL_LIKELIHOOD, dataType = DataType.STRING, index = true)
    public String likelihoodId;

    /**
     * A primitive int with canBeNull=false, so a score that was never set is stored as 0, not
     * NULL.
     */
    @DatabaseField(columnName = COL_SCORE, dataType = DataType.INTEGER, canBeNull = false)
    public int score;

    /**
     * DATE_LONG stores the date as epoch milliseconds.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public RiskScore() {
        // needed by ormlite
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    private RiskScore(Parcel in) {
        // Three strings, an int, then the serialized date; moving any read out of step with the
        // writes garbles every field after it.
        riskScoreId = in.readString();
        consequenceId = in.readString();
        likelihoodId = in.readString();
        score = in.readInt();
        modifiedDateTime = (Date) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(riskScoreId);
        dest.writeString(consequenceId);
        dest.writeString(likelihoodId);
        dest.writeInt(score);
        dest.writeSerializable(modifiedDateTime);
    }

    /**
     * Android finds this creator only through a public static field named CREATOR.
     */
    public static final Parcelable.Creator<RiskScore> CREATOR = new Parcelable.Creator<RiskScore>() {
        @Override
        public RiskScore createFromParcel(Parcel source) {
            return new RiskScore(source);
        }

        @Override
        public RiskScore[] newArray(int size) {
            return new RiskScore[size];
        }
    };
}
