/*
 * Reads a response body as text and can flatten a JSON error object into one space-separated
 * message.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

public class SyncResponse {
    
    public static final String TAG = SyncResponse.class.getSimpleName();
    
    public SyncResponse() {
    
    }
    
    public String consume(HttpResponse response) throws IOException {
        String entityData = EntityUtils.toString(response.getEntity());
        // A body of "ok" wrapped in quotes yields ok. A body shorter than two characters makes
        // substring throw.
        return entityData.substring(1, entityData.length() - 1); // drop the first and last characters
    }
    
    /**
     * Expects the reader to be already inside an object. Each name is followed by its string or
     * int value, so {"Code":5,"Message":"Bad"} gives "Code 5 Message Bad". Values of other types
     * are only logged and are not read.
     */
    private String getErrorText(JsonReader reader) throws IOException {
        String result = "";
        while (reader.hasNext()) {
            if (!result.isEmpty()) {
                result = result + " ";
            }
            result = result + reader.nextName();
            if (reader.peek() == JsonToken.STRING) {
                result = result + " " + reader.nextString();
            } else if (reader.peek() == JsonToken.NUMBER) {
                result = result + " " + String.valueOf(reader.nextInt());
            } else {
                Timber.e("not implemented parsing for json object " + reader.peek());
            }
        }
        return result;
    }
}
