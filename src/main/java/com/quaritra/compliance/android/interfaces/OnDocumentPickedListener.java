/*
 * Callback receiving the long id of a picked document.
 */
package com.quaritra.compliance.android.interfaces;

public interface OnDocumentPickedListener {

	void onDocumentPicked(long documentId);

}
