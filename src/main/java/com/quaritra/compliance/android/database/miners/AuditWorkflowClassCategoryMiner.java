/*
 * Serializes the workflow class categories of the sync's Audits. writeData gets the Audit list
 * from the shared bundle through getAudits, which loads it first when the bundle holds none. It
 * then runs the helper query for that list and passes the rows, with their entity class, to the
 * serializer.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

/**
 * Mines the AuditWorkflowClassCategories associated with the Audits, and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class AuditWorkflowClassCategoryMiner extends AuditStructureMiner {

    public AuditWorkflowClassCategoryMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Throws NullPointerException if no Audit list can be put in the bundle, so the write
        // stops before the helper runs.
        List<AuditWorkflowClassCategory> result = AuditWorkflowClassCategoryHelper.getInstance()
                .getByAuditList(getAudits());
        serializer.serialize(writer, result, AuditWorkflowClassCategory.class);
    }
}
