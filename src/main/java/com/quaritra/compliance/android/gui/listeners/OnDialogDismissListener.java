/*
 * Callback that receives the dialog which has just been dismissed.
 */
package com.quaritra.compliance.android.gui.listeners;

import android.app.Dialog;

public interface OnDialogDismissListener {

    void onDismiss(Dialog dialog);

}
