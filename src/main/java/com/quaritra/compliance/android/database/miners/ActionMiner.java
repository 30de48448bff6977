package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Besides serializing, this miner puts the action list into the bundle, because the other action miners read it.
 */

public class ActionMiner extends ActionStructureMiner {
    private final Date modified;

    public ActionMiner(JsonSerializer serializer, DataBundle dataBundle, Date modified) {
        super(serializer, dataBundle);
        this.modified = modified;
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Only actions of the bundle's audits that are younger than the modified date are taken.
        List<Action> list = ActionHelper.getInstance().getByAuditListAndYoungerThanDate(getAudits(), modified);
        // This must come before the other action miners run, because their getActions reads this
        // list and throws when it is absent.
        ActionHelper.putListToBundle(bundle, list);
        serializer.serialize(writer, list, Action.class);
    }
}
