/*
 * Maps one row pairing a company with a specific role id, keyed by a database-generated integer
 * and stamped with a modification time.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Role whose holders receive the company's e-mails. Filled by the DICTIONARY sync only.
 */
@DatabaseTable(tableName = CompanyEmailRecipientRole.TABLE_NAME)
public class CompanyEmailRecipientRole {
    public static final String TABLE_NAME = "CompanyEmailRecipientRole";
    public static final String COL_ID = "ID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * Assigned by the database on create; a new instance holds 0 until then.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * Neither the company column nor the role column is indexed, so lookups by company or by role
     * scan the table.
     */
    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
