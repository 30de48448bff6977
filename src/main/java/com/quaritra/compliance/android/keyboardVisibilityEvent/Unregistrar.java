package com.quaritra.compliance.android.keyboardVisibilityEvent;

/**
 * Single-method handle. SimpleUnregistrar implements it by removing a layout listener.
 */
public interface Unregistrar {
    void unregister();
}
