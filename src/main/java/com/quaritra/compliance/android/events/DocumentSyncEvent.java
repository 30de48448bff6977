/*
 * Event carrying one constructor-set flag, reported back by isDocumentSyncFinished and never
 * changed afterwards.
 */
package com.quaritra.compliance.android.events;

public class DocumentSyncEvent {
    private boolean documentSync;

    public DocumentSyncEvent(boolean documentSync) {
        this.documentSync = documentSync;
    }

    public boolean isDocumentSyncFinished() {
        return documentSync;
    }
}
