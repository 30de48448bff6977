/*
 * Maps one row of the UserCompetence table through ORMLite annotations, with the COL_ constants
 * naming the columns that queries filter on. The string primary key is not generated, so it must
 * be set before a create. Each date column stores its value as a millisecond number (DATE_LONG).
 * The user and competence columns are indexed for lookups by either id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A competence held by a user: valid from fromDate to toDate (either may be null), or still in
 * training.
 */
@DatabaseTable(tableName = UserCompetence.TABLE_NAME)
public class UserCompetence {
    public static final String TABLE_NAME = "UserCompetence";
    public static final String COL_ID = "UserCompetenceID";
    public static final String COL_USER = "UserID";
    public static final String COL_COMPETENCE = "CompetenceID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String userCompetenceId;

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false, index = true)
    public long userId;

    /**
     * Unlike the user column, this one may be null, so a row can exist with no competence linked.
     */
    @DatabaseField(columnName = COL_COMPETENCE, dataType = DataType.STRING, index = true)
    public String competenceId;

    @DatabaseField(columnName = "FromDate", dataType = DataType.DATE_LONG)
    public Date fromDate;

    @DatabaseField(columnName = "ToDate", dataType = DataType.DATE_LONG)
    public Date toDate;

    @DatabaseField(columnName = "InTraining", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean inTraining;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
