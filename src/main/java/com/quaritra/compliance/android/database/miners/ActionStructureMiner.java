/*
 * Base for miners that work on the action list another miner, such as ActionMiner, stored in the
 * shared bundle earlier in the same sync.
 */
package com.quaritra.compliance.android.database.miners;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public abstract class ActionStructureMiner extends AuditStructureMiner {

    ActionStructureMiner(JsonSerializer serializer, DataBundle dataBundle) {
        super(serializer, dataBundle);
    }

    public List<Action> getActions() {
        List<Action> list = ActionHelper.getListFromBundle(bundle);
        // A missing list raises an exception instead of returning null, so subclasses never
        // receive a null action list from getActions.
        if (list == null) {
            throw new NullPointerException("no Actions in the bundle");
        }
        return list;
    }
}
