package com.quaritra.compliance.android.database.miners;

import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

/**
 * A superclass of all the Miners that use only Auditees to know which entities
 * they need to mine. This is to prevent code duplication.
 */
abstract class AuditeeStructureMiner extends Miner {

    AuditeeStructureMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    /**
     * Get the Auditees from the Bundle, using DataBundle shortcut methods.
     * @return The Auditees from the bundle
     * @throws NullPointerException Thrown if there are no Auditees in the bundle
     */
    List<Auditee> getAudities() {
        // Unlike getAudits, there is no fallback query. The list exists only once AuditeeMiner has
        // written it to the bundle.
        List<Auditee> audities = AuditeeHelper.getListFromBundle(bundle);
        if (audities == null) {
            throw new NullPointerException("no Audities in the bundle");
        }
        return audities;
    }
}
