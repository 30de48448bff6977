/*
 * Wraps an id array sent under the Ids key; the constructor keeps the caller's array itself, not a
 * copy.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.google.gson.annotations.SerializedName;

public class AuditSyncStatusReportDto {

    @SerializedName("Ids")
    public String[] ids;

    public AuditSyncStatusReportDto(String[] ids) {
        this.ids = ids;
    }
}
