/*
 * Queries the question categories of the bundle's audits and writes them as JSON. When there are
 * no audits, it writes an empty list instead.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.quaritra.compliance.android.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class AuditQCategoryMiner extends AuditStructureMiner {
    public AuditQCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<AuditQCategory> categories;
        // The helper is only queried for a non-null, non-empty audit list; otherwise a new empty
        // ArrayList is serialized and the helper is never called.
        if (getAudits() != null && !getAudits().isEmpty()) {
            categories = AuditQCategoryHelper.getInstance().queryForAuditsList(getAudits());
        } else {
            categories = new ArrayList<>();
        }
        serializer.serialize(writer, categories, AuditQCategory.class);
    }
}
