/*
 * Maps one row of the FindingCategoryRoleRestriction table through ORMLite. Each row pairs one
 * finding category id with one specific role id, so a category allowed for three roles has three
 * rows.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Links a finding category to a specific role allowed to use it. The int id is not generated.
 */
@DatabaseTable(tableName = FindingCategoryRoleRestriction.TABLE_NAME)
public class FindingCategoryRoleRestriction {
    public static final String TABLE_NAME = "FindingCategoryRoleRestriction";
    public static final String COL_ID = "ID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * Marked id rather than generatedId, so ORMLite will not assign this key. The value must be
     * set before the row is created, or it is stored as the primitive default 0.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * Indexed so that all roles of one category can be fetched without a table scan. Both ids are
     * NOT NULL primitives, so an id that is never set is stored as 0.
     */
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long findingCategoryID;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
