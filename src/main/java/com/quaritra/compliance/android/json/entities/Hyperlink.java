/*
 * Pairs a link's display title with its URL.
 */
package com.quaritra.compliance.android.json.entities;

public class Hyperlink {
    public String title;
    public String url;
}
