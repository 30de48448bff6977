/*
 * An empty event whose only information is its own class type.
 */
package com.quaritra.compliance.android.events;

public class AuditSectionsChangedEvent {

    public AuditSectionsChangedEvent() {
    }
}
