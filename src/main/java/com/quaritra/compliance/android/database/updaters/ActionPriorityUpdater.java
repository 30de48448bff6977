/*
 * Offers every action priority as a choice, keyed by priority id, and resolves the current one
 * from the Action held in the bundle; it never writes a chosen priority back.
 */
package com.quaritra.compliance.android.database.updaters;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionPriority;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionPriorityHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionPriorityUpdater extends Updater {

    @Override
    protected Map<?, ? extends Identifiable> update(DataBundle data) {
        // The bundle is not consulted: the full priority table is listed on each call, and a
        // duplicate id keeps only the last row.
        List<ActionPriority> list = ActionPriorityHelper.getInstance().queryForAll();
        Map<Long, ActionPriority> map = new HashMap<Long, ActionPriority>();
        for(ActionPriority e : list) {
            map.put(e.actionPriorityId, e);
        }
        return map;
    }

    @Override
    protected void putValue(DataBundle data, Identifiable value) {
        //do nothing
    }

    @Override
    protected Object getValueId(DataBundle data) {
        // Expects an Action in the bundle; its priority id (stored as text) picks the current entry
        // among the Long keys of update.
        Action action = ActionHelper.getObjectFromBundle(data);
        // A null id gives null; text such as "7" becomes 7L, while non-numeric text makes
        // Long.valueOf throw NumberFormatException.
        return action.actionPriorityId == null ? null : Long.valueOf(action.actionPriorityId);
    }
}
