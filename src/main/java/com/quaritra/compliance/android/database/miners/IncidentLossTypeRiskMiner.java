/*
 * Serializes the incident loss type risks of the sync's Audits. writeData reads the Audit list
 * through getAudits, which fills the shared bundle on first use and throws NullPointerException if
 * it still has none. The helper is queried only for a non-empty list.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Mines the IncidentLossTypeRisks under the uploaded Audits and writes them to the JsonWriter.
 * Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class IncidentLossTypeRiskMiner extends AuditStructureMiner {

    public IncidentLossTypeRiskMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // getAudits runs up to three times here; after the first call, each one reads the list
        // already cached in the bundle.
        List<IncidentLossTypeRisk> result = getAudits() == null || getAudits().isEmpty() ?
                new ArrayList<IncidentLossTypeRisk>() :
                IncidentLossTypeRiskHelper.getInstance().getForAuditList(getAudits());
        serializer.serialize(writer, result, IncidentLossTypeRisk.class);
    }
}
