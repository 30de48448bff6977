/*
 * Maps one row pairing a company with a risk level id, keyed by a database-generated long and
 * stamped with a modification time.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Risk level enabled for a company. Filled by the DICTIONARY sync only.
 */
@DatabaseTable(tableName = CompanyRiskLevel.TABLE_NAME)
public class CompanyRiskLevel {
    public static final String TABLE_NAME = "CompanyRiskLevel";
    public static final String COL_ID = "ID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_RISK_LEVEL = "RiskLevelID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * Assigned by the database on create; a new instance holds 0 until then.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    /**
     * This column is not indexed, so finding all risk levels of a company scans the table.
     */
    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    /**
     * The risk level id is text and nullable, unlike the NOT NULL long company id.
     */
    @DatabaseField(columnName = COL_RISK_LEVEL, dataType = DataType.STRING)
    public String riskLevelId;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
