package com.quaritra.compliance.android.exceptions;

import com.quaritra.compliance.android.json.entities.ServerErrorResponse;

/**
 * The server refused the credentials, or the authorization could not be done.
 */
public class UserAuthException extends RuntimeException {
    private final ServerErrorResponse errorResponse;

    public UserAuthException(String message) {
        super(message);
        this.errorResponse = null;
    }

    public UserAuthException(String message, Throwable cause) {
        super(message, cause);
        this.errorResponse = null;
    }

    /**
     * The message carries the server's code and message.
     */
    public UserAuthException(String message, ServerErrorResponse errorResponse) {
        super(message + ": " + errorResponse.message + " (code " + errorResponse.code + ")");
        this.errorResponse = errorResponse;
    }

    /**
     * The server's error, or null when the failure did not come with one.
     */
    public ServerErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
