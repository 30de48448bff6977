/*
 * Callbacks that report either a finished load's untyped result or a cancelled load.
 */
package com.quaritra.compliance.android.gui.listeners;

public interface ITaskLoaderListener {
    void onLoadFinished(Object data);
    void onCancelLoad();
}
