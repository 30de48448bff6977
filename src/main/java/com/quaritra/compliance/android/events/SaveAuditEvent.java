/*
 * Event holding one AuditBundle in a final field, exposed through getValue and returned unchanged.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.bundles.AuditBundle;

public class SaveAuditEvent {
    private final AuditBundle auditBundle;

    public SaveAuditEvent(AuditBundle auditBundle) {
        this.auditBundle = auditBundle;
    }

    public AuditBundle getValue() {
        return auditBundle;
    }
}
