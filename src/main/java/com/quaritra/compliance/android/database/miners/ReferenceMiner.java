package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.helpers.ReferenceHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

/**
 * Mines the References of the questions of the uploaded Audits and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class ReferenceMiner extends AuditStructureMiner {

    public ReferenceMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // getAuditQuestions caches the question list in the bundle. If a list is already there, it
        // is used whatever Audits are passed in.
        List<Reference> references = ReferenceHelper.getInstance()
                .getByAuditQuestionList(getAuditQuestions(getAudits()));
        serializer.serialize(writer, references, Reference.class);
    }
}
