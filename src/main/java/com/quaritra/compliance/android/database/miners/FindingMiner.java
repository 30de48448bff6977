package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Date;

/**
 * Mines the Findings modified after the given date and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class FindingMiner extends FindingStructureMiner {

    public FindingMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date date) {
        super(jsonSerializer, dataBundle, date);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The first Finding miner to call getFindings queries and caches the list. Later Finding
        // miners reuse it and ignore their own dates.
        serializer.serialize(writer, getFindings(), Finding.class);
    }
}
