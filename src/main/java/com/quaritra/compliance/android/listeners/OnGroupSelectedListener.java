package com.quaritra.compliance.android.listeners;

/**
 * Callback interface whose single method receives a category id.
 */
public interface OnGroupSelectedListener {
    void onGroupSelected(long categoryId);
}
