/*
 * Writes the questions of the bundle's audits as JSON, using the getAuditQuestions lookup
 * inherited from its base class rather than a helper call of its own.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

public class AuditQuestionMiner extends AuditStructureMiner {

    public AuditQuestionMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // getAudits is evaluated first, and its list goes straight into the question lookup.
        serializer.serialize(writer, getAuditQuestions(getAudits()), AuditQuestion.class);
    }
}
