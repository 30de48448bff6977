/*
 * Holds one step of an event template and how a responsible party is picked for it automatically;
 * boxed fields allow a null value.
 */
package com.quaritra.compliance.android.json.entities;

public class EventTemplateStep {
    public String id;
    public String name;
    public String autoAssignJobTitleId;
    public String autoAssignUserGroupID;
    public Integer autoAssignType;
    public Long autoAssignResponsibleId;
    public Long autoAssignRole;
    public Long autoAssignAuditCustomFieldID;
    public Long autoAssignGroupCustomFieldId;
    public Boolean allSelected;
}
