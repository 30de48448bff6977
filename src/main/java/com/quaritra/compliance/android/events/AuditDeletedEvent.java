/*
 * Holds no state, so the event's class alone is its whole message.
 */
package com.quaritra.compliance.android.events;

public class AuditDeletedEvent {
    public AuditDeletedEvent() {
    }
}
