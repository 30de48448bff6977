/*
 * Event holding the Audit passed to the constructor; the reference is final and returned as is.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.Audit;

public class AuditCompletedEvent {
    private final Audit audit;

    public AuditCompletedEvent(Audit audit) {
        this.audit = audit;
    }

    public Audit getAudit() {
        return audit;
    }
}
