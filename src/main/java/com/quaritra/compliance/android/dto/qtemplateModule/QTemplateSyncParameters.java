/*
 * The filter sent when syncing templates. It copies only group and auditee from SyncUpParameters
 * and, unlike the finding filter, carries no dates or sync-all flag.
 */
package com.quaritra.compliance.android.dto.qtemplateModule;

import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.google.gson.annotations.SerializedName;

public class QTemplateSyncParameters {

    /**
     * Group Id
     */
    @SerializedName("GroupID")
    Long groupId;

    /**
     * Auditee Id
     */
    @SerializedName("AuditeeID")
    String auditeeId;

    /**
     * groupId stays boxed, so a null group in the source remains null here rather than becoming 0.
     */
    public QTemplateSyncParameters(SyncUpParameters syncUpParameters) {
        this.groupId = syncUpParameters.groupId;
        this.auditeeId = syncUpParameters.auditeeId;
    }
}
