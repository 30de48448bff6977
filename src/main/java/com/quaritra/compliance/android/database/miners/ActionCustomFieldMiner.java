/*
 * Selects the custom field rows that belong to the bundle's actions and writes them as JSON;
 * getActions throws if no action list was stored in the bundle first.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class ActionCustomFieldMiner extends ActionStructureMiner {

    public ActionCustomFieldMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // The whole action list goes to the helper in a single call, not one call per action, and
        // the result is serialized unchanged.
        List<ActionCustomField> list = ActionCustomFieldHelper.getInstance().select(getActions());
        serializer.serialize(writer, list, ActionCustomField.class);
    }
}
