/*
 * Selects the parties involved in the bundle's audits and writes them as JSON under the
 * AuditPartyInvolved type.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditPartyInvolvedMiner extends AuditStructureMiner {

    public AuditPartyInvolvedMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The full audit list goes to the helper in one call, and the result is serialized without
        // filtering or upload.
        List<AuditPartyInvolved> list = AuditPartyInvolvedHelper.getInstance().select(getAudits());
        serializer.serialize(writer, list, AuditPartyInvolved.class);
    }
}
