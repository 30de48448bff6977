/*
 * Serializes the comments of the sync's Findings. getFindingIdList takes the id list from the
 * shared bundle or derives it from the Findings, loading those by the modified date passed to the
 * constructor when the bundle lacks them. Because both lists are stored back in the bundle, later
 * Finding miners reuse them instead of querying again.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.FindingComments;
import com.quaritra.compliance.android.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mines the Finding Comments under the uploaded Findings and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class FindingCommentsMiner extends FindingStructureMiner {

    public FindingCommentsMiner(JsonSerializer jsonSerializer, DataBundle dataBundle,
            Date date) {
        super(jsonSerializer, dataBundle, date);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<String> findingIdList = getFindingIdList();
        // An empty id list skips the helper query, and an empty list is serialized.
        List<FindingComments> comments = findingIdList.isEmpty() ?
                new ArrayList<FindingComments>(0) :
                FindingCommentsHelper.getInstance().getByFindingIdList(findingIdList);
        serializer.serialize(writer, comments, FindingComments.class);
    }
}
