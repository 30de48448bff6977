/*
 * Selects the question group class categories linked to the bundle's audits and writes them as
 * JSON under that entity type.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.android.database.helpers.AuditQuestionGroupClassCategoryHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditQuestionGroupClassCategoryMiner extends AuditStructureMiner {

    public AuditQuestionGroupClassCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The helper receives the whole audit list in a single select call, and its result passes
        // to the serializer unchanged.
        List<AuditQuestionGroupClassCategory> list = AuditQuestionGroupClassCategoryHelper.getInstance()
                .select(getAudits());
        serializer.serialize(writer, list, AuditQuestionGroupClassCategory.class);
    }
}
