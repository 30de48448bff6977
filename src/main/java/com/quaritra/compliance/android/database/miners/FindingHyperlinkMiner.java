/*
 * Serializes the hyperlinks of the sync's Findings. writeData fetches the Finding id list once,
 * either from the shared bundle or from the Findings modified after the constructor's date, and
 * queries the helper only when that list has entries.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.quaritra.compliance.android.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Mines the FindingHyperlinks under the uploaded Findings and writes them to the
 * JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class FindingHyperlinkMiner extends FindingStructureMiner {

    public FindingHyperlinkMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date date) {
        super(jsonSerializer, dataBundle, date);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<String> findingIdList = getFindingIdList();
        // Example: three Findings give three ids and one helper query; no Findings give an empty
        // list and no query.
        List<FindingHyperlink> links = findingIdList.isEmpty() ?
                new ArrayList<FindingHyperlink>(0) :
                FindingHyperlinkHelper.getInstance().getByFindingIdList(findingIdList);
        serializer.serialize(writer, links, FindingHyperlink.class);
    }
}
