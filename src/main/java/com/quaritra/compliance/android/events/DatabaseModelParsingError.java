/*
 * No data is attached, so its class type alone carries the meaning.
 */
package com.quaritra.compliance.android.events;

public class DatabaseModelParsingError {
    public DatabaseModelParsingError() {
    }
}
