/*
 * Maps the JobTitleCompetence table, where each row links one job title to one competence by their
 * string ids, with an optional check date and a required modification time.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = JobTitleCompetence.TABLE_NAME)
public class JobTitleCompetence extends EntityWithIndexes {

    public static final String TABLE_NAME = "JobTitleCompetence";
    /**
     * The jobTitleId column annotation reads this constant, so the column name is defined once.
     */
    public static final String JOB_TITLE_ID = "JobTitleID";

    @DatabaseField(canBeNull = false, columnName = "JobTitleCompetenceID", dataType = DataType.STRING, id = true)
    public String jobTitleCompetenceId;
    @DatabaseField(canBeNull = false, columnName = JOB_TITLE_ID, dataType = DataType.STRING, index = true)
    public String jobTitleId;
    @DatabaseField(canBeNull = false, columnName = "CompetenceID", dataType = DataType.STRING, index = true)
    public String competenceId;
    /**
     * The only nullable column here; DATE_LONG stores the date as epoch milliseconds.
     */
    @DatabaseField(columnName = "DateCheck", dataType = DataType.DATE_LONG)
    public Date dateCheck;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
