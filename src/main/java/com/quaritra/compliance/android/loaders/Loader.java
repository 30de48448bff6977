package com.quaritra.compliance.android.loaders;

/**
 * Single-method unit of work that AsyncLoader runs in doInBackground.
 */
public interface Loader {
    void load();
}
