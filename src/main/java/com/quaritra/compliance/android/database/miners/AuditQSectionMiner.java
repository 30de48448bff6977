/*
 * Loads the question sections of the bundle's audits and builds a BushTree from them, wrapped in a
 * BushTreeMapper. It then writes the mapper's tree nodes, cast back to AuditQSection, as JSON.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AuditQSectionMiner extends AuditStructureMiner {

    public AuditQSectionMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<AuditQSection> list = AuditQSectionHelper.getInstance()
                .selectByAuditList(getAudits());

        Collection<AuditQSection> collection = new ArrayList<>();
        // A null query result skips the tree building and leaves the collection empty, so an empty
        // collection is serialized.
        if (list != null) {
            BushTree<AuditQSection> bushTree = new BushTree<>(
                    list);
            BushTreeMapper bushTreeMapper = new BushTreeMapper(bushTree);

            // The node map is read with keys from 0 up to its size minus one, so it must hold
            // consecutive int keys. For example, with three nodes, keys 0, 1 and 2 are added in
            // that order.
            for (int i = 0; i < bushTreeMapper.getTreeNodeMap().size(); i++) {
                collection.add(
                        (AuditQSection) bushTreeMapper.getTreeNodeMap()
                                .get(i));
            }

        }
        serializer.serialize(writer, collection, AuditQSection.class);
    }
}
