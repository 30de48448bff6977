/*
 * An unannotated holder that links a section to nullable view and edit role-set ids.
 */
package com.quaritra.compliance.android.database.entities;

public class QSectionPermissionModel {
    public int id;
    public long qSectionID;
    public long qTemplateProjectionID;
    public Long viewAllowedRoleSetID;
    public Long editAllowedRoleSetID;
}
