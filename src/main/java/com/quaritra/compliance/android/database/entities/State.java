/*
 * Maps a state or province row to ORMLite: a supplied long id, its name, a nullable country id and
 * a change time.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * State or province of a country. Filled by the DICTIONARY sync only; Auditee.state is free text.
 */
@DatabaseTable(tableName = State.TABLE_NAME)
public class State {
    public static final String TABLE_NAME = "State";
    public static final String COL_ID = "StateID";
    public static final String COL_STATE_NAME = "StateName";
    public static final String COL_COUNTRY = "CountryID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long stateId;

    @DatabaseField(columnName = COL_STATE_NAME, dataType = DataType.STRING)
    public String stateName;

    /**
     * A boxed Long, so a state without a country stores NULL; the column has no index, so
     * filtering states by country scans the table.
     */
    @DatabaseField(columnName = COL_COUNTRY, dataType = DataType.LONG_OBJ)
    public Long countryId;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
