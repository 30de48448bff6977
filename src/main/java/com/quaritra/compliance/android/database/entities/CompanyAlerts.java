package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Alert setting of a company: whether completed audits are reported to the holders of a role.
 * Filled by the DICTIONARY sync; the app does not read it.
 */
@DatabaseTable(tableName = CompanyAlerts.TABLE_NAME)
public class CompanyAlerts {
    public static final String TABLE_NAME = "CompanyAlerts";
    public static final String COL_ID = "ID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_COMPLETED_AUDIT = "CompletedAudit";
    public static final String COL_ROLE_CODE = "RoleCode";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    @DatabaseField(columnName = COL_COMPLETED_AUDIT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean completedAudit;

    /**
     * Specific role id of the alert recipients.
     */
    @DatabaseField(columnName = COL_ROLE_CODE, dataType = DataType.LONG_OBJ)
    public Long roleCode;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
