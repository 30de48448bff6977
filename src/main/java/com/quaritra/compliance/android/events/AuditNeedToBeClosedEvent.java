/*
 * Event describing how to close an Audit: the audit is fixed at construction, while an optional
 * follow-up Intent and two flags are set afterwards through setters. Until those setters run, both
 * flags are false and the intent is null.
 */
package com.quaritra.compliance.android.events;

import android.content.Intent;

import com.quaritra.compliance.android.database.entities.Audit;

public class AuditNeedToBeClosedEvent {

    private final Audit audit;
    private Intent intent;
    private boolean proposeToSync;
    private boolean needToBeCompleted;

    public AuditNeedToBeClosedEvent(Audit completedAudit) {
        this.audit = completedAudit;
    }

    /**
     * True only once setIntent has received a non-null Intent.
     */
    public boolean needToOpenActivityAfterClose() {
        return intent != null;
    }

    public Audit getAudit() {
        return audit;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setProposeToSync(boolean proposeToSync) {
        this.proposeToSync = proposeToSync;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean isProposeToSync() {
        return proposeToSync;
    }

    public boolean isNeedToBeCompleted() {
        return needToBeCompleted;
    }

    public void setNeedToBeCompleted(boolean needToBeCompleted) {
        this.needToBeCompleted = needToBeCompleted;
    }
}
