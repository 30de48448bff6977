/*
 * Supplies involvement types to a BushTreeAdapter. When the given settings list type ids, only
 * those are used; otherwise every type is. The list is built once in the constructor, with a
 * synthetic "all types" entry of id -2 at its head. update stores the list and a BushTree built
 * from it in the DataBundle under the key PARTY_INVOLVED_TYPE, then shows that tree.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.helpers.InvolvementTypeHelper;
import com.quaritra.compliance.android.gui.AdvancedSettingsForPartyInvolved;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The Involvement Types Adapter
 */
public class InvolvementTypesAdapter extends BushTreeAdapter {
    private final List<InvolvementType> types;
    /**
     * The same bundle is passed to the superclass, and update writes to it.
     */
    private DataBundle dataBundle;

    /**
     * Instantiate the object.
     */
    public InvolvementTypesAdapter(final Context context, final AdvancedSettingsForPartyInvolved partyInvolved, final DataBundle dataBundle) {
        super(context, dataBundle);

        this.dataBundle = dataBundle;
        InvolvementTypeHelper helper = InvolvementTypeHelper.getInstance();
        if (partyInvolved != null && partyInvolved.InvolvementTypeIDs != null && partyInvolved.InvolvementTypeIDs.size() > 0) {
            types = new ArrayList<InvolvementType>();
            // Types are looked up one id at a time, keeping the order in which the settings list
            // them.
            for (Long id : partyInvolved.InvolvementTypeIDs) {
                InvolvementType type = helper.queryForId(id);
                types.add(type);
            }
        } else {
            types = helper.queryForAll();
        }
        // Prepend an "all types" entry unless it is already first
        if (types.isEmpty() || types.get(0).involvementTypeId != -2L) {
            InvolvementType firstType = new InvolvementType();
            firstType.involvementTypeId = -2L;
            firstType.involvementTypeName = context.getString(R.string.performAuditScreenAllTypes);
            types.add(0, firstType);
        }
    }

    @Override
    public void update() {
        // Run update after construction so the bundle and the shown tree reflect the types loaded
        // in the constructor.
        dataBundle.putList("PARTY_INVOLVED_TYPE", types);
        final BushTree bushTree = new BushTree(types);
        dataBundle.putBushTree("PARTY_INVOLVED_TYPE", bushTree);
        setBushTree(bushTree);
    }
}
