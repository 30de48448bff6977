/*
 * Holds the login body sent to the server, with Gson mapping each field to the key in its
 * annotation.
 */
package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

public class AuthCredentials {
    @SerializedName("companyID")
    public long companyId;
    @SerializedName("login")
    public String login;
    @SerializedName("password")
    public String encryptedPassword;
    @SerializedName("useAesCryptoProvider")
    private Boolean useAesCryptoProvider;

    /**
     * Stores the password as passed in and does no encryption itself. The AES flag is a boxed
     * Boolean, so it may be null.
     */
    public AuthCredentials(long companyId, String login, String encryptedPassword, Boolean useAesCryptoProvider) {
        this.companyId = companyId;
        this.login = login;
        this.encryptedPassword = encryptedPassword;
        this.useAesCryptoProvider = useAesCryptoProvider;
    }
}
