/*
 * Event holding one Audit in a final field set by the constructor and returned by getAudit.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.Audit;

public class AuditWorkflowInitiatedEvent {

    private final Audit audit;

    public AuditWorkflowInitiatedEvent(Audit audit) {
        this.audit = audit;
    }

    public Audit getAudit() {
        return audit;
    }
}
