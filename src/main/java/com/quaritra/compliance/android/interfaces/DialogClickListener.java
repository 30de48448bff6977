package com.quaritra.compliance.android.interfaces;

/**
 * Interface for listeners for buttons on dialogs.
 */
public interface DialogClickListener {

	/**
	 * Called when positive button clicked.
	 */
	void onPositiveClick();

	/**
	 * Called when neutral button clicked.
	 */
	void onNeutralClick();
}
