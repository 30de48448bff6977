/*
 * Audit-sync request body derived from SyncUpParameters.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AuditSyncParameters {

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    @SerializedName("IsUsedRetainMechanism")
    public boolean isUsedRetainMechanism;

    @SerializedName("RetainAuditDays")
    public int retainAuditDays;

    /**
     * Copies group, auditee and dates, sending throughDate as ToDate. isUsedRetainMechanism and
     * retainAuditDays are not taken from params and stay false and 0 until assigned.
     */
    public AuditSyncParameters(SyncUpParameters params) {
        groupId = params.groupId;
        auditeeId = params.auditeeId;
        fromDate = params.fromDate;
        toDate = params.throughDate;
    }
}
