/*
 * Callback interface whose single method receives an isOpen flag.
 */
package com.quaritra.compliance.android.keyboardVisibilityEvent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
