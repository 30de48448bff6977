/*
 * Adds nothing to its base; only its type marks a deletion.
 */
package com.quaritra.compliance.android.events;

public class ObjectDeletedEvent extends ObjectChangedEvent {
    public ObjectDeletedEvent(Object value, Class<?> cls) {
        super(value, cls);
    }
}
