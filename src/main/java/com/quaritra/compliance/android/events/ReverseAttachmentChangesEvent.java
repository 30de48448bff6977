/*
 * Empty event, so receivers can only react to its type.
 */
package com.quaritra.compliance.android.events;

public class ReverseAttachmentChangesEvent {
    public ReverseAttachmentChangesEvent() {
    }
}
