/*
 * Collects the history entries of every action in the shared bundle, with one lookup per action,
 * and writes the combined list as JSON.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.History;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.HistoryHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class ActionHistoryMiner extends ActionStructureMiner {
    /**
     * Holds the same bundle that was passed to the base constructor; writeData reads the action
     * list through this field instead of getActions.
     */
    DataBundle bundle;

    public ActionHistoryMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
        this.bundle = bundle;
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<Action> actionList = ActionHelper.getListFromBundle(bundle);
        // Each action's history is appended in action order. For example, two actions with three
        // and two entries give five entries, with the first action's three coming first.
        List<History> historyList = new ArrayList<>();
        for (Action action : actionList) {
            historyList.addAll(HistoryHelper.getInstance().getHistoryByActionId(action));
        }

        // The merged list is serialized once, after every action has been visited.
        serializer.serialize(writer, historyList, History.class);
    }
}
