/*
 * Serializes the custom field rows of the Auditees held in the shared bundle, narrowed by the sync
 * time given at construction. getAudities only reads the bundle and throws NullPointerException
 * when no Auditee list is there, so the Auditee miner must have filled it before writeData runs.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mines the AuditeeCustomFields under the uploaded Auditees and writes them to the JsonWriter.
 * Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class AuditeeCustomFieldMiner extends AuditeeStructureMiner {

    /**
     * Passed unchanged to the helper query, together with the Auditee list, on each write.
     */
    private Date lastSyncTime;

    public AuditeeCustomFieldMiner(JsonSerializer jsonSerializer, DataBundle dataBundle,
            Date lastSyncTime) {
        super(jsonSerializer, dataBundle);
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<AuditeeCustomField> result = AuditeeCustomFieldHelper.getInstance()
                .selectByAuditee(getAudities(), lastSyncTime);
        serializer.serialize(writer, result, AuditeeCustomField.class);
    }
}
