/*
 * Callback receiving the string id of a picked finding.
 */
package com.quaritra.compliance.android.interfaces;

public interface OnFindingPickedListener {

	void onFindingPicked(String findingId);

}
