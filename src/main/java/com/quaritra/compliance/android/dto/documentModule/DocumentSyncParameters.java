/*
 * Declares no fields or methods, so Gson would write an instance as an empty JSON object.
 */
package com.quaritra.compliance.android.dto.documentModule;

public class DocumentSyncParameters {

}
