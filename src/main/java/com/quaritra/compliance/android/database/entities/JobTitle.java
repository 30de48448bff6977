/*
 * Maps the JobTitle table through ORMLite, keyed by a caller-supplied string id, with the title
 * name as the object's text form.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = JobTitle.TABLE_NAME)
public class JobTitle {

    /**
     * The table annotation reads this constant, so the table name is defined once.
     */
    public static final String TABLE_NAME = "JobTitle";
    @DatabaseField(canBeNull = false, columnName = "JobTitleID", dataType = DataType.STRING, id = true)
    public String jobTitleId;
    @DatabaseField(canBeNull = false, columnName = "Name", dataType = DataType.STRING)
    public String name;
    @DatabaseField(canBeNull = false, columnName = "CompanyID", dataType = DataType.LONG)
    public long companyID;

    @Override
    public String toString() {
        return name;
    }
}
