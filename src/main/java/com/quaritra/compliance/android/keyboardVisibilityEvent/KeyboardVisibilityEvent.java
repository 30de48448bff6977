package com.quaritra.compliance.android.keyboardVisibilityEvent;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The activity's root view, whose global-layout listener SimpleUnregistrar removes.
 */
public class KeyboardVisibilityEvent {

    private KeyboardVisibilityEvent() {
    }

    static View getActivityRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
