/*
 * Fills the bundle's audit list from the helper when it is missing, then rewrites in memory the
 * specific status id of each audit that is not completed. Finally it writes the list as JSON. Both
 * status rows are looked up by code before the loop, so every audit in one call shares the same
 * two ids.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Writes the audits of the bundle (loaded by status 4 if the bundle has none).
 * Overdue audits that are not completed get the status with code 2, other not completed audits
 * get the status with code 4; completed audits keep their status.
 */

public class AuditMiner extends Miner {

    public AuditMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    private static AuditHelper getAuditHelper() {
        return AuditHelper.getInstance();
    }

    /**
     * Stores the audits whose sync status is SYNC_TO_SERVER in the bundle through
     * AuditHelper.putListToBundle; writeData calls this only when the bundle has no audit list
     * yet.
     */
    static void putAuditsToBundle(DataBundle dataBundle) {
        AuditHelper.putListToBundle(dataBundle,
                getAuditHelper().getByStatus(SyncStatusCode.SYNC_TO_SERVER));
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws IOException, IllegalAccessException {
        SpecificAuditStatusHelper statusHelper = SpecificAuditStatusHelper.getInstance();


        SpecificAuditStatus clearForTransmission = statusHelper.getStatusByCode(2L);
        SpecificAuditStatus openForResponse = statusHelper.getStatusByCode(4L);
        // Both ids start at -2 and keep that value when their status lookup returns null, so
        // audits are still rewritten even if a status row is missing.
        long newId = -2;
        long completedId = -2;

        if (clearForTransmission != null) {
            completedId = clearForTransmission.specificAuditStatusId;
        }
        if (openForResponse != null) {
            newId = openForResponse.specificAuditStatusId;
        }

        if (bundle.getList("Audit") == null) {
            putAuditsToBundle(bundle);
        }
        List<Audit> list = bundle.getList("Audit");

        // For example, an overdue audit that is not completed gets completedId, a not completed
        // audit that is not yet due gets newId, and a completed audit keeps its id whether or not
        // it is overdue.
        for (Audit audit : list) {
            // A new Date is created for each audit, so each overdue check compares against the
            // time of its own iteration.
            if (audit.isOverdue(new Date()) && !audit.isCompleted()) {
                audit.specificStatusID = completedId;
            } else {
                if (!audit.isCompleted()) {
                    audit.specificStatusID = newId;
                }
            }
        }
        if (bundle.getList("Audit") == null){
            throw new IllegalStateException("audit list is null, expected empty of filled list");
        }
        serializer.serialize(writer, list, Audit.class);
    }
}
