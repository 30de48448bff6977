/*
 * Serializes the AuditeeAuditeeType rows of the Auditees already placed in the shared bundle.
 * getAudities loads nothing: it throws NullPointerException when the bundle has no Auditee list,
 * so the Auditee miner, which fills the bundle, must run before this one.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

/**
 * Mines the AuditeeAuditeeTypes under the uploaded Auditees and writes them to the JsonWriter.
 * Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class AuditeeAuditeeTypeMiner extends AuditeeStructureMiner {

    public AuditeeAuditeeTypeMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // An empty Auditee list is passed to the helper as it is.
        List<AuditeeAuditeeType> result = AuditeeAuditeeTypeHelper.getInstance()
                .selectByAuditee(getAudities());
        serializer.serialize(writer, result, AuditeeAuditeeType.class);
    }
}
