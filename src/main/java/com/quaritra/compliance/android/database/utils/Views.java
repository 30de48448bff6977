/*
 * Applies one enabled state to every view passed in.
 */
package com.quaritra.compliance.android.database.utils;

import android.view.View;

public class Views {

    public static void setEnabled(boolean enabled, View ... views) {
        for (View view : views) {
		    view.setEnabled(enabled);
		}
    }
}
