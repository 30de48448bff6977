/*
 * Maps one competence row, with a string key, a name, an indexed category id and a modification
 * time. toString returns the name, so any code that renders these objects through toString shows
 * the name.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A competence of the competence table, grouped by competenceCategoryId. Filled by the COMPETENCE
 * sync. Equality is identity.
 */
@DatabaseTable(tableName = Competence.TABLE_NAME)
public class Competence {
    public static final String TABLE_NAME = "Competence";
    public static final String COL_ID = "CompetenceID";
    public static final String COL_NAME = "Name";
    public static final String COL_COMPETENCE_CATEGORY = "CompetenceCategoryID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * This key is not generated, so the string id must be set before the row is created.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String competenceId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    /**
     * The category column is indexed, so the competences of one category are found without a full
     * scan.
     */
    @DatabaseField(columnName = COL_COMPETENCE_CATEGORY, dataType = DataType.STRING, index = true)
    public String competenceCategoryId;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Returns the name.
     */
    @Override
    public String toString() {
        // May be null when the row has no name.
        return name;
    }
}
