/*
 * Reads the history comments attached to the bundle's actions and writes them as JSON under the
 * ActionComments type.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class ActionHistoryCommentMiner extends ActionStructureMiner {
    public ActionHistoryCommentMiner(JsonSerializer serializer, DataBundle dataBundle) {
        super(serializer, dataBundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // getActions throws a NullPointerException when the bundle holds no action list, so the
        // miner that stores the actions must run before this one.
        List<ActionComments> list = ActionHistoryCommentsHelper.getInstance().getByActionList(getActions());
        serializer.serialize(writer, list, ActionComments.class);
    }
}
