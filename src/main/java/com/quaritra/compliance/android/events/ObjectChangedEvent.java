/*
 * Abstract base holding an object and a Class token, both final and returned unchanged by the
 * getters; nothing checks that value is an instance of cls.
 */
package com.quaritra.compliance.android.events;

public abstract class ObjectChangedEvent {
    private final Object value;
    private final Class<?> cls;

    public ObjectChangedEvent(Object value, Class<?> cls) {
        this.value = value;
        this.cls = cls;
    }

    public Class<?> getCls() {
        return cls;
    }

    public Object getValue() {
        return value;
    }
}
