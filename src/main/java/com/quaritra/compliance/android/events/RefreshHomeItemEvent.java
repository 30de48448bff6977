/*
 * No data travels with this event; its class type is the signal.
 */
package com.quaritra.compliance.android.events;

public class RefreshHomeItemEvent {
    public RefreshHomeItemEvent() {
    }
}
