package com.quaritra.compliance.android.utils;

import java.util.Comparator;

/**
 * Orders objects by their display text ({@code toString()}), ignoring case; nulls go last.
 */
public class NameComparator<T> implements Comparator<T> {

    @Override
    public int compare(T o1, T o2) {
        String name1 = o1 == null ? null : o1.toString();
        String name2 = o2 == null ? null : o2.toString();
        if (name1 == null || name2 == null) {
            return name1 == null ? (name2 == null ? 0 : 1) : -1;
        }
        return name1.compareToIgnoreCase(name2);
    }
}
