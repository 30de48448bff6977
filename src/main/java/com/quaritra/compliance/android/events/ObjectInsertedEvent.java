/*
 * Adds no state to the base; the type alone signals insertion.
 */
package com.quaritra.compliance.android.events;

public class ObjectInsertedEvent extends ObjectChangedEvent {
    public ObjectInsertedEvent(Object value, Class<?> cls) {
        super(value, cls);
    }
}
