/*
 * Supplies the auditee-type tree to a BushTreeAdapter, reading and writing the selection state
 * kept in the shared DataBundle. The constructor registers a synthetic "all" type with id -1 as
 * the mapper's default node. update() picks either all types or only those of the selected
 * auditee, depending on the company's isAuditeeBeforeAuditeeType setting. It then stores the list
 * and a BushTree built from it back in the bundle and finally forces the selected type to one that
 * exists.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class AuditeeTypesAdapter extends BushTreeAdapter {
    private final AuditeeType defaultAuditeeType;

    public AuditeeTypesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        final CustomNameFormatter customNameFormatter = new CustomNameFormatter(context.getResources());
        defaultAuditeeType = new AuditeeType();
        // Id -1 marks the synthetic "all" entry so that it cannot clash with a real type id.
        defaultAuditeeType.auditeeTypeId = -1L;
        defaultAuditeeType.auditeeTypeName = customNameFormatter.formatPlural(R.string.all, CustomNames.AUDITEE_TYPE);
        bushTreeMapper.setDefaultTreeNode(defaultAuditeeType);
    }

    @Override
    public void update() {
        AuditeeTypeHelper auditeeTypeHelper = AuditeeTypeHelper.getInstance();
        List<Auditee> auditees = AuditeeHelper.getListFromBundle(dataBundle);
        List<AuditeeType> auditeeTypeList;

        // A sole auditee is auto-selected before the selected auditee is read back.
        if (auditees != null && auditees.size() == 1) {
            AuditeeHelper.putObjectToBundle(dataBundle, auditees.get(0));
        }

        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

        // Without a complete auditee (id and name both set), every type is offered.
        if (auditee == null || auditee.auditeeId == null || auditee.auditeeName == null) {
            auditeeTypeList = auditeeTypeHelper.queryForAll();
        } else {
            if (CmoApplication.getInstance().getCompany().isAuditeeBeforeAuditeeType) {
                auditeeTypeList = auditeeTypeHelper.getAuditeeTypeList(auditee.auditeeId);
            } else {
                auditeeTypeList = auditeeTypeHelper.queryForAll();
            }
        }
        // A sole type is auto-selected before the validity check runs.
        if (auditeeTypeList.size() == 1) {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, auditeeTypeList.get(0));
        }

        AuditeeTypeHelper.putListToBundle(dataBundle, auditeeTypeList);
        BushTree bushTree = new BushTree(auditeeTypeList);
        AuditeeTypeHelper.putBushTreeToBundle(dataBundle, bushTree);
        setBushTree(bushTree);
        selectValidAuditeeType();
    }

    /**
     * The selected type in the bundle is read directly, so one must already be there. Id -2 is
     * replaced by the "all" default; the id is then matched against the stored list, and the last
     * match wins. With no match, the node under key 0 of the tree map is chosen, and when no
     * auditee is selected that node overrides any match. For example, -2 becomes -1, which only
     * matches if the list holds an id -1 entry.
     */
    private void selectValidAuditeeType() {
        AuditeeType selectedAuditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        if (selectedAuditeeType.auditeeTypeId == -2L) {
            selectedAuditeeType = defaultAuditeeType;
        }
        AuditeeType matchedAuditeeType = null;
        for (AuditeeType auditeeType : AuditeeTypeHelper.getListFromBundle(dataBundle)) {
            if (auditeeType.auditeeTypeId == selectedAuditeeType.auditeeTypeId) {
                matchedAuditeeType = auditeeType;
            }
        }
        selectedAuditeeType = matchedAuditeeType;
        if (selectedAuditeeType == null) {
            selectedAuditeeType = (AuditeeType) bushTreeMapper.getTreeNodeMap().get(0);
            AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedAuditeeType);
        } else {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedAuditeeType);
        }


        if (AuditeeHelper.getObjectFromBundle(dataBundle) == null) {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, (AuditeeType) bushTreeMapper.getTreeNodeMap().get(0));
        } else {
            AuditeeTypeHelper.putObjectToBundle(dataBundle, selectedAuditeeType);
        }

    }

    public AuditeeType getDefaultAuditeeType() {
        return defaultAuditeeType;
    }

    /**
     * Installs a fresh DataFilter, replacing any filter that was set before.
     */
    public void setFilter() {
        setDataFilter(new DataFilter());
    }
}
