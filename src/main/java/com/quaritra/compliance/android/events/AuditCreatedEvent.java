/*
 * Event carrying an Audit in a final field, returned by getAudit exactly as it was passed.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.Audit;

public class AuditCreatedEvent {
    private final Audit audit;

    public AuditCreatedEvent(Audit audit) {
        this.audit = audit;
    }

    public Audit getAudit() {
        return audit;
    }
}
