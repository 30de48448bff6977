/*
 * Action-sync request body derived from SyncUpParameters.
 */
package com.quaritra.compliance.android.dto.actionModule;

import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActionSyncParameters {

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    @SerializedName("ExportAuditIds")
    public String[] exportAuditIds;

    /**
     * Copies group, auditee and dates, sending the source's throughDate as ToDate. The Date
     * references are shared, not copied, and exportAuditIds stays null until assigned.
     */
    public ActionSyncParameters(SyncUpParameters params) {
        groupId = params.groupId;
        auditeeId = params.auditeeId;
        fromDate = params.fromDate;
        toDate = params.throughDate;
    }
}
