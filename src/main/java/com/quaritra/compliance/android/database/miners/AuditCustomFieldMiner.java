/*
 * Reads the custom field values of the bundle's audits through the helper's selectByAuditMap
 * lookup and writes them as JSON.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditCustomFieldMiner extends AuditStructureMiner {

    public AuditCustomFieldMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The query result is written as it comes back; unlike the attachment miners, no file
        // upload happens before serializing.
        List<AuditCustomField> list = AuditCustomFieldHelper.getInstance().selectByAuditMap(getAudits());
        serializer.serialize(writer, list, AuditCustomField.class);
    }
}
