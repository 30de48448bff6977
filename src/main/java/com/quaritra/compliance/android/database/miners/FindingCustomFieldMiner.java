/*
 * Serializes the custom fields of the sync's Findings. writeData checks the Finding list, loading
 * it into the shared bundle if needed, and when it is non-empty queries the helper with the id
 * list that getFindingIdList builds from those same Findings.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FindingCustomFieldMiner extends FindingStructureMiner {

    public FindingCustomFieldMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date modified) {
        super(jsonSerializer, dataBundle, modified);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // getFindings caches its list in the bundle, so the id lookup reuses those Findings.
        List<FindingCustomField> fields = getFindings().isEmpty() ?
                new ArrayList<FindingCustomField>(0) :
                FindingCustomFieldHelper.getInstance().getByFindings(getFindingIdList());
        serializer.serialize(writer, fields, FindingCustomField.class);
    }
}
