/*
 * Holds a response code and its body as text.
 */
package com.quaritra.compliance.android.sync;

public class ServerResponse {
    public int code;
    public String data;
}
