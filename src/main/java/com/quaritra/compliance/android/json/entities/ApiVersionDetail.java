/*
 * Maps a server version reply to four private fields by their JSON keys. Only softwareVersion has
 * a getter here.
 */
package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

public class ApiVersionDetail {
    @SerializedName("SoftwareVersion")
    private String softwareVersion;

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    @SerializedName("Changeset")
    private String changeset;

    @SerializedName("ServerDateTime")
    private String serverDateTime;

    @SerializedName("ApiVersion")
    private String apiVersion;

    /**
     * Sets all four fields exactly as given, without parsing or checking them.
     */
    public ApiVersionDetail(String softwareVersion, String changeset, String serverDateTime, String apiVersion) {
        this.softwareVersion = softwareVersion;
        this.changeset = changeset;
        this.serverDateTime = serverDateTime;
        this.apiVersion = apiVersion;
    }
}
