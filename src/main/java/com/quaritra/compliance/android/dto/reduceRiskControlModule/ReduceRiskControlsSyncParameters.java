/*
 * Parameters for syncing reduce risk controls, serialized by Gson under the annotated keys;
 * groupId is a boxed Long, so it can stay null.
 */
package com.quaritra.compliance.android.dto.reduceRiskControlModule;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReduceRiskControlsSyncParameters {
    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("ExportAuditIds")
    public String[] ExportAuditIds;
}
