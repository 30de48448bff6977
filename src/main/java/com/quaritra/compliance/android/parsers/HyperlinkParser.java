/*
 * Parses a JSON object string into a Hyperlink with its Title and Url. Unparsable text or a
 * missing key throws JSONException to the caller.
 */
package com.quaritra.compliance.android.parsers;

import com.quaritra.compliance.android.json.entities.Hyperlink;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperlinkParser {
    public static Hyperlink parse(String hyperlinkJson) throws JSONException {
        Hyperlink hyperlink;
        hyperlink = new Hyperlink();
        JSONObject eventJson = new JSONObject(hyperlinkJson);
        hyperlink.title = eventJson.getString("Title");
        hyperlink.url = eventJson.getString("Url");

        return hyperlink;
    }
}
