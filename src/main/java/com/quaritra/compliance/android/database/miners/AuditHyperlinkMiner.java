/*
 * Selects the hyperlinks of the bundle's audits and writes them as JSON; it reads only getAudits,
 * not the action list its base class provides.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditHyperlinkMiner extends ActionStructureMiner {
    public AuditHyperlinkMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // All audits are passed in one call, and the resulting list is serialized without changes.
        List<AuditHyperlink> list = AuditHyperlinkHelper.getInstance().selectByAudit(getAudits());
        serializer.serialize(writer, list, AuditHyperlink.class);
    }
}
