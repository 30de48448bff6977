/*
 * Sync request parameters that Gson serializes under the SerializedName keys, with defaults for
 * credentials, device type and device info. Every setter except setToken returns this, so calls
 * chain, as in new SyncUpParameters().setCompanyId(1L).setGroupId(2L). The action and audit sync
 * parameter classes copy group, auditee and the date range from an instance. correctForOldSync and
 * correctForNewSync convert group and auditee between null and fixed sentinel values.
 */
package com.quaritra.compliance.android.dto;

import com.quaritra.compliance.android.Constants;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SyncUpParameters {

    @SerializedName("Credentials")
    public String credentials = "YOUR_CREDENTIALS";

    @SerializedName("DeviceType")
    public int deviceType = 2;

    @SerializedName("DeviceInfo")
    public String deviceInfo = Constants.DEVICE_INFO;

    @SerializedName("SyncProcessKey")
    public String syncProcessKey;

    @SerializedName("FromDate")
    public Date fromDate;

    @SerializedName("NeedToCompress")
    public int needToCompress;

    @SerializedName("Token")
    public String token;

    @SerializedName("CompanyID")
    public Long companyId;

    @SerializedName("GroupID")
    public Long groupId;

    @SerializedName("AuditeeID")
    public String auditeeId;

    @SerializedName("LongId")
    public long longId;

    /**
     * Gson writes this field under the singular key SyncAllFinding.
     */
    @SerializedName("SyncAllFinding")
    public boolean syncAllFindings;

    @SerializedName("ImportOnly")
    public boolean importOnly;

    /**
     * Sent as ThruDate here; the module parameter classes copy it into their ToDate field.
     */
    @SerializedName("ThruDate")
    public Date throughDate;

    /**
     * Fills a null group with -2 and a null auditee with a fixed id string; values that are
     * already set stay unchanged.
     */
    public void correctForOldSync() {
        if (groupId == null) {
            groupId = -2L;
        }
        if (auditeeId == null) {
            auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        }
    }

    /**
     * Reverses correctForOldSync: null group becomes -2 and then null again. A real value equal to
     * either sentinel is also cleared.
     */
    public void correctForNewSync() {
        // The null check must come first, because comparing a null Long with -2L unboxes it and
        // throws NullPointerException.
        if (groupId != null && -2L == groupId) {
            groupId = null;
        }
        // The constant is the receiver of equals, so a null auditeeId simply compares false.
        if ("7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)) {
            auditeeId = null;
        }
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public SyncUpParameters setCompanyId(Long companyId) {
        this.companyId = companyId;
        return this;
    }

    public SyncUpParameters setGroupId(Long groupId) {
        this.groupId = groupId;
        return this;
    }

    public SyncUpParameters setAuditeeId(String auditeeId) {
        this.auditeeId = auditeeId;
        return this;
    }

    public SyncUpParameters setCredentials(String credentials) {
        this.credentials = credentials;
        return this;
    }

    public SyncUpParameters setSyncAllFindings(boolean syncAllFindings) {
        this.syncAllFindings = syncAllFindings;
        return this;
    }

    public SyncUpParameters setImportOnly(boolean importOnly) {
        this.importOnly = importOnly;
        return this;
    }

    public SyncUpParameters setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public SyncUpParameters setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public SyncUpParameters setSyncProcessKey(String syncProcessKey) {
        this.syncProcessKey = syncProcessKey;
        return this;
    }

    public SyncUpParameters setFromDate(Date fromDate) {
        this.fromDate = fromDate;
        return this;
    }

    public SyncUpParameters setThroughDate(Date throughDate) {
        this.throughDate = throughDate;
        return this;
    }
}
