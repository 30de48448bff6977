/*
 * Gathers the hyperlinks of the bundle's actions. It first turns the action list into a list of
 * action id strings, then queries by those ids and writes the result as JSON.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class ActionHyperlinkMiner extends ActionStructureMiner {
    public ActionHyperlinkMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        ActionHyperlinkHelper actionHyperlinkHelper = ActionHyperlinkHelper.getInstance();
        // One id is added per action in getActions order, so an action that appears twice in the
        // list gives its id twice.
        List<String> actionIds = new ArrayList<>();
        for (Action action : getActions()){
            actionIds.add(action.actionId);
        }
        // The id list is empty when the bundle holds an empty action list, and it is still passed
        // to the helper.
        List<ActionHyperlink> list = actionHyperlinkHelper.getByActionIdsList(actionIds);
        serializer.serialize(writer, list, ActionHyperlink.class);
    }
}
