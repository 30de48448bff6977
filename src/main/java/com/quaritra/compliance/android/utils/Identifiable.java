package com.quaritra.compliance.android.utils;

/**
 * A selectable value with an id; the display text is {@code toString()}.
 */
public interface Identifiable {

    Object getId();
}
