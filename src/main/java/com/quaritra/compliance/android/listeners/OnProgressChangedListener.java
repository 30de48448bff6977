package com.quaritra.compliance.android.listeners;

/**
 * Callback interface whose single method receives a progress id and its name.
 */
public interface OnProgressChangedListener {
    void onProgressChanged(int progressId, String progressName);
}
