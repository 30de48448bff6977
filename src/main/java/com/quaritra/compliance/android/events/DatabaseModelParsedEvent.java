/*
 * Carries no fields; only the class type tells this event apart.
 */
package com.quaritra.compliance.android.events;

public class DatabaseModelParsedEvent {
    public DatabaseModelParsedEvent() {
    }
}
