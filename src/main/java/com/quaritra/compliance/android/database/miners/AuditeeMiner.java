package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mines the Auditees for export, puts them into the bundle and writes them to the JsonWriter.
 * Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class AuditeeMiner extends AuditeeStructureMiner {

    private final Date modified;

    public AuditeeMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date modified) {
        super(jsonSerializer, dataBundle);
        this.modified = modified;
    }

    /**
     * Must run before the other Auditee miners. It is the only one here that puts the Auditee list
     * into the bundle, and they read that list without querying.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<Auditee> auditees = AuditeeHelper.getInstance().queryForExport(modified);
        // Stored before serializing, so later miners see exactly the Auditees written here.
        AuditeeHelper.putListToBundle(bundle, auditees);
        serializer.serialize(writer, auditees, Auditee.class);
    }
}
