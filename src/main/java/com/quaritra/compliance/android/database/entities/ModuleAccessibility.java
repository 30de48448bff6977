/*
 * Maps the ModuleAccessibility table, a row of required boolean flags named for dashboards,
 * events, reports, actions, competence, auditees, documents, risks, controls and obligations, plus
 * one for assigning environments. The generated key field is package-private, so only code in this
 * package can read it.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ModuleAccessibility")
public class ModuleAccessibility extends EntityWithIndexes {
    /**
     * Generated on insert; a fresh object holds 0 until saved.
     */
    @DatabaseField(columnName = "ID", generatedId = true, dataType = DataType.INTEGER)
    int id;

    /**
     * Every flag is NOT NULL, so a row always stores true or false; a Java boolean starts as
     * false, so a flag never set is saved as false.
     */
    @DatabaseField(canBeNull = false, columnName = "IsShowDashboardsTab", dataType = DataType.BOOLEAN)
    public boolean isShowDashboardsTab;
    @DatabaseField(canBeNull = false, columnName = "IsShowEventTab", dataType = DataType.BOOLEAN)
    public boolean isShowEventTab;
    @DatabaseField(canBeNull = false, columnName = "IsShowReportsTab", dataType = DataType.BOOLEAN)
    public boolean isShowReportsTab;
    @DatabaseField(canBeNull = false, columnName = "IsShowActionsTab", dataType = DataType.BOOLEAN)
    public boolean isShowActionsTab;
    @DatabaseField(canBeNull = false, columnName = "IsShowCompetence", dataType = DataType.BOOLEAN)
    public boolean isShowCompetence;
    @DatabaseField(canBeNull = false, columnName = "IsShowAuditees", dataType = DataType.BOOLEAN)
    public boolean isShowAuditees;
    @DatabaseField(canBeNull = false, columnName = "IsShowDocuments", dataType = DataType.BOOLEAN)
    public boolean isShowDocuments;

    @DatabaseField(canBeNull = false, columnName = "IsShowRiskTab", dataType = DataType.BOOLEAN)
    public boolean isShowRiskTab;
    @DatabaseField(canBeNull = false, columnName = "IsShowControl", dataType = DataType.BOOLEAN)
    public boolean isShowControl;
    @DatabaseField(canBeNull = false, columnName = "IsShowObligation", dataType = DataType.BOOLEAN)
    public boolean isShowObligation;
    @DatabaseField(canBeNull = false, columnName = "IsAssignEnvironmentsAvailable", dataType = DataType.BOOLEAN)
    public boolean isAssignEnvironmentsAvailable;
}
