/*
 * Request body with group, auditee and template id, extending BaseItemRequest. The fields are
 * private and set only through setters; Gson reads them by reflection, and by default omits any
 * left null.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class AuditLastCompletedParameters extends BaseItemRequest {

    @SerializedName("GroupID")
    private Long groupId;
    @SerializedName("AuditeeID")
    private String auditeeId;
    @SerializedName("QTemplateId")
    private Long qTemplateId;

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public void setAuditeeId(String auditeeId) {
        this.auditeeId = auditeeId;
    }

    public void setqTemplateId(Long qTemplateId) {
        this.qTemplateId = qTemplateId;
    }
}
