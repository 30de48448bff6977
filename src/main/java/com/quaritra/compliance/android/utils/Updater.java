package com.quaritra.compliance.android.utils;

import java.util.Map;

/**
 * Loads the choices of a chained list from a {@link DataBundle} and keeps the bundle's current
 * selection valid for them.
 */
public abstract class Updater {

    /**
     * Loads the choices, keyed by id.
     */
    protected abstract Map<?, ? extends Identifiable> update(DataBundle data);

    /**
     * Stores the chosen value in the bundle.
     */
    protected abstract void putValue(DataBundle data, Identifiable value);

    /**
     * Id of the value currently in the bundle, or null when there is none.
     */
    protected abstract Object getValueId(DataBundle data);

    /**
     * Loads the choices and puts the loaded instance of the bundle's current value back in the
     * bundle (callers compare it with the list items by identity). When the value is missing or no
     * longer among them, the default value (possibly null) is put in its place, so dependent lists
     * see a valid selection.
     */
    public Map<?, ? extends Identifiable> update(DataBundle data, Identifiable defaultValue) {
        Map<?, ? extends Identifiable> map = update(data);
        Object valueId = getValueId(data);
        Identifiable value = valueId == null ? null : map.get(valueId);
        if (value != null) {
            putValue(data, value);
        } else if (valueId != null || defaultValue != null) {
            putValue(data, defaultValue);
        }
        return map;
    }
}
