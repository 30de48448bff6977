/*
 * The filter sent when syncing findings. The constructor builds it from a SyncUpParameters by
 * copying group, auditee, date range and the sync-all flag into JSON-keyed fields.
 */
package com.quaritra.compliance.android.dto.findingModule;

import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FindingSyncParameters {

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    /**
     * The constructor never sets this array, so it stays null unless a caller assigns it
     * afterwards.
     */
    @SerializedName("ExportAuditIds")
    public String[] ExportAuditIds;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("ToDate")
    public Date toDate;

    //sync all findings
    @SerializedName("SyncAllFinding")
    public boolean syncAllFindings;

    public FindingSyncParameters(SyncUpParameters syncUpParameters) {
        this.groupId = syncUpParameters.groupId;
        this.auditeeId = syncUpParameters.auditeeId;
        this.fromDate = syncUpParameters.fromDate;
        // The source's throughDate becomes ToDate in the payload.
        this.toDate = syncUpParameters.throughDate;
        this.syncAllFindings = syncUpParameters.syncAllFindings;
    }

}
