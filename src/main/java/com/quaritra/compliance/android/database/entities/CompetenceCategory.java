/*
 * ORMLite maps this class to the CompetenceCategory table, with one public field per column, keyed
 * by a string ID that the caller supplies.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = CompetenceCategory.TABLE_NAME)
public class CompetenceCategory {

    public static final String TABLE_NAME = "CompetenceCategory";
    
    // start fields section

    @DatabaseField(columnName = "CompetenceCategoryID", id = true,
            canBeNull = false, dataType = DataType.STRING)
    public String competenceCategoryId;

    @DatabaseField(columnName = "CompetenceCategoryName", canBeNull = false,
            dataType = DataType.STRING)
    public String competenceCategoryName;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in an integer column.
     */
    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * This is the only nullable column here; the other three are declared non-null.
     */
    @DatabaseField(columnName = "ParentCompetenceCategoryID",
            dataType = DataType.STRING)
    public String parentCompetenceCategoryId;

}
