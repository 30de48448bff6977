package com.quaritra.compliance.android.json.entities;

import com.google.gson.annotations.SerializedName;

/**
 * <p>
 * This class represents Error with Code and Message from WebServer
 * </p>
 */

public class ServerErrorResponse {
    /**
     * A primitive int, so a response with no Code reads as 0.
     */
    @SerializedName("Code")
    public int code;
    @SerializedName("Message")
    public String message;
}
