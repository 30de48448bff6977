/*
 * Selects the class categories of the audits held in the bundle and writes them as JSON under the
 * AuditClassCategory type.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditClassCategoryMiner extends AuditStructureMiner {

    public AuditClassCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The helper gets the full audit list in one call, and whatever it returns, null included,
        // is handed unchanged to the serializer.
        List<AuditClassCategory> list = AuditClassCategoryHelper.getInstance().getByAudit(getAudits());
        serializer.serialize(writer, list, AuditClassCategory.class);
    }
}
