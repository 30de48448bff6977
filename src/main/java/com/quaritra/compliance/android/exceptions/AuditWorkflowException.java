package com.quaritra.compliance.android.exceptions;

import androidx.annotation.StringRes;

/**
 * A step of the audit workflow cannot be done; the message is a string resource shown to the user.
 * Unchecked, so the workflow service can throw it from any step.
 */
public class AuditWorkflowException extends RuntimeException {
    private final int messageResourceId;

    public AuditWorkflowException(@StringRes int messageResourceId, String message) {
        super(message);
        this.messageResourceId = messageResourceId;
    }

    @StringRes
    public int getMessageResourceId() {
        return messageResourceId;
    }
}
