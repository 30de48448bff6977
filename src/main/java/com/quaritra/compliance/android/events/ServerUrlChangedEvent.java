/*
 * Carries nothing but its class type, which is the whole signal.
 */
package com.quaritra.compliance.android.events;

public class ServerUrlChangedEvent {
    public ServerUrlChangedEvent() {
    }
}
