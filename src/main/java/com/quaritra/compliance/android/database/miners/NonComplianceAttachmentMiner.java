/*
 * Extends Miner directly and uses no Audits, Auditees or Findings from the shared bundle; the
 * constructor only forwards the serializer and bundle to Miner.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

/**
 * Miner for Non Compliance Attachments. It currently writes no data.
 */
public class NonComplianceAttachmentMiner extends Miner {

    public NonComplianceAttachmentMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    /**
     * No bundle lookup or query runs here, so calling this has no side effects.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
    }
}
