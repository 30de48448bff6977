/*
 * Selects the findings recorded against the bundle's audits and writes them as JSON; the entity
 * written is Finding, not a type named after non-compliance.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditQuestionNonComplianceMiner extends AuditStructureMiner {


    public AuditQuestionNonComplianceMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // All audits are passed to FindingHelper in one call, and its list is serialized
        // unchanged.
        List<Finding> list = FindingHelper.getInstance().select(getAudits());
        serializer.serialize(writer, list, Finding.class);
    }
}
