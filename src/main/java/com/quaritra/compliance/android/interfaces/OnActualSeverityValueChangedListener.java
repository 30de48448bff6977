/*
 * Callback with no arguments, signalling that an actual severity value changed.
 */
package com.quaritra.compliance.android.interfaces;

public interface OnActualSeverityValueChangedListener {

	void onActualSeverityValueChanged();

}
