/*
 * Event carrying one flag, set in the constructor and only read afterwards, telling whether the
 * action step changed.
 */
package com.quaritra.compliance.android.events;

public class ActionStepChangedEvent {
    private boolean isStepChanged;

    public ActionStepChangedEvent(boolean isStepChanged) {
        this.isStepChanged = isStepChanged;
    }

    public boolean isStepChanged() {
        return isStepChanged;
    }
}
