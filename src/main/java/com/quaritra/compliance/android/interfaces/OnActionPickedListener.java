/*
 * Callback receiving the string id of a picked action.
 */
package com.quaritra.compliance.android.interfaces;

public interface OnActionPickedListener {

	void onActionPicked(String actionId);
}
