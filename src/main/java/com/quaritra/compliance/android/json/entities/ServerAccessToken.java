/*
 * Holds the server's access token and its expiry date.
 */
package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ServerAccessToken {
    @SerializedName("Token")
    public String token;
    @SerializedName("ExpiredDate")
    public Date expiredDate;

    /**
     * Copies both fields from another token; the Date object is shared rather than duplicated. The
     * argument must be non-null.
     */
    public ServerAccessToken(ServerAccessToken serverAccessToken) {
        this.token = serverAccessToken.token;
        this.expiredDate = serverAccessToken.expiredDate;
    }
}
