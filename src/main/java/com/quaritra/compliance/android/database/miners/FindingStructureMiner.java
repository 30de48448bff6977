package com.quaritra.compliance.android.database.miners;

import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A superclass of all the Miners that use Findings to know which entities
 * they need to mine. This is to prevent code duplication.
 */
public abstract class FindingStructureMiner extends Miner {

    /**
     * Lower bound for getModifiedAfter. It is only used by the first query on a bundle, since
     * later calls read the cached Findings.
     */
    protected Date modified;

    FindingStructureMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date modified) {
        super(jsonSerializer, dataBundle);
        this.modified = modified;
    }

    /**
     * Get the Findings from the Bundle, using DataBundle shortcut methods. If there are none
     * in the bundle yet, the Findings modified after the given date are queried and put there.
     * @return The Findings from the bundle
     * @throws NullPointerException Thrown if no Findings could be mined
     */
    protected List<Finding> getFindings() {
        List<Finding> findings = FindingHelper.getListFromBundle(bundle);
        if (findings == null) {
            // Only a non-null result is cached. A null result throws, so no miner goes on without
            // a Finding list.
            findings = FindingHelper.getInstance().getModifiedAfter(modified);
            if (findings == null) {
                throw new NullPointerException("no Findings mined");
            }
            FindingHelper.putListToBundle(bundle, findings);
        }
        return findings;
    }

    /**
     * Get the FindingId list from the bundle to use in the db query. If there isn't one
     * in the bundle already, this creates one from the Findings and puts it in the
     * bundle for use later.
     * @return A List of FindingIds of the mined Findings
     */
    protected List<String> getFindingIdList() {
        List<String> findingIdList = FindingHelper.getIdListFromBundle(bundle);
        if (findingIdList != null) {
            return findingIdList;
        }
        List<Finding> findings = getFindings();
        // An empty id list is not cached, so each call rebuilds it from the cached, empty
        // Findings.
        if(findings.isEmpty()) {
            return new ArrayList<String>(0);
        }
        findingIdList = new ArrayList<String>(findings.size());
        for (Finding finding : findings) {
            findingIdList.add(finding.findingId);
        }
        // Ids are cached in the same order as the Findings, one per Finding, duplicates included.
        FindingHelper.putIdListToBundle(bundle, findingIdList);
        return findingIdList;
    }
}
