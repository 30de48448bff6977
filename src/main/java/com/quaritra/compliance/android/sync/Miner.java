/*
 * Base for classes that write one sync module's data to JSON, holding a serializer and a data
 * bundle that subclasses use when implementing writeData.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.utils.DataBundle;

public abstract class Miner {
    protected final JsonSerializer serializer;
    protected final DataBundle bundle;
    public abstract void writeData(JsonWriter writer, SyncModule module) throws Exception;

    public Miner(JsonSerializer serializer, DataBundle bundle) { this.serializer = serializer; this.bundle = bundle; }
}
