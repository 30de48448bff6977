/*
 * Serializes the confidential user rows of the sync's Findings. The Finding id list comes from the
 * shared bundle, or is built from Findings queried by the modified date given to the constructor
 * and then stored back in the bundle for the other Finding miners.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mines the Finding Confidential Users under the uploaded Findings and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class FindingConfidentialUserMiner extends FindingStructureMiner {

    public FindingConfidentialUserMiner(JsonSerializer jsonSerializer, DataBundle dataBundle,
            Date date) {
        super(jsonSerializer, dataBundle, date);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Unlike the sibling miners, this passes an empty id list straight to the helper query.
        List<FindingConfidentialUser> users = FindingConfidentialUserHelper
                .getInstance().getByFindingIdList(getFindingIdList());
        serializer.serialize(writer, users, FindingConfidentialUser.class);
    }
}
