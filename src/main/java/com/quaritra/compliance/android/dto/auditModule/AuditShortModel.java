/*
 * Summary of one audit, holding its id and modification time, that turns into an AuditItemRequest
 * for the same id.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuditShortModel extends BaseShortModel {

    @SerializedName("AuditId")
    public String auditId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public AuditShortModel(String id) {
        auditId = id;
    }

    /**
     * Builds a new request on each call; a null auditId is passed through unchanged.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new AuditItemRequest(auditId);
    }
}
