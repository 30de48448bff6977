/*
 * Sync worker whose writeData writes nothing to the JSON writer and whose clean leaves module data
 * untouched. The miner map and data bundle it creates are not used by either method.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.android.utils.DataBundle;

import java.util.HashMap;
import java.util.Map;

public class FullSyncWorker implements Worker {
    private static final String TAG = FullSyncWorker.class.getSimpleName();
    private final Map<Class<?>, Miner> miners = new HashMap<>();
    private final DataBundle bundle = new DataBundle();

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
    }

    @Override
    public void clean(SyncModule module) {

    }
}
