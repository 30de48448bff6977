package com.quaritra.compliance.android.exceptions;

import com.quaritra.compliance.android.json.entities.ServerErrorResponse;

/**
 * The server refused the credentials, or the authorization could not be done.
 */
public class UserAuthException extends RuntimeException {

    public UserAuthException(String message) {
        super(message);
    }

    public UserAuthException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The message carries the server's code and message.
     */
    public UserAuthException(String message, ServerErrorResponse errorResponse) {
        super(message + ": " + errorResponse.message + " (code " + errorResponse.code + ")");
    }
}
