/*
 * Offers the steps of the bundled Action's workflow as choices keyed by step id and reports the
 * step the Action currently sits on. On selection it stores the step in the bundle and copies the
 * step's status onto the Action. Every method reads the Action from the bundle, so one must be
 * present; update dereferences it directly and throws NullPointerException without it.
 */
package com.quaritra.compliance.android.database.updaters;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionWorkflowStepUpdater extends Updater {

    @Override
    protected Map<?, ? extends Identifiable> update(DataBundle data) {
        Action action = getAction(data);
        List<ActionWorkflowStep> list = ActionWorkflowStepHelper.getInstance().getByWorkflowId(action.actionWorkflowId);
        Map<Long, ActionWorkflowStep> map = new HashMap<Long, ActionWorkflowStep>();
        for(ActionWorkflowStep step : list) {
            map.put(step.actionWorkflowStepId, step);
        }
        return map;
    }

    @Override
    protected void putValue(DataBundle data, Identifiable value) {
        ActionWorkflowStep step = (ActionWorkflowStep) value;
        ActionWorkflowStepHelper.putObjectToBundle(data, step);
        // Copies the step's status id into the Action's status code, so the bundled Action changes
        // along with the chosen step.
        getAction(data).actionStatusCode = step.actionStatusId;
    }

    @Override
    protected Object getValueId(DataBundle data) {
        ActionWorkflowStep step = ActionWorkflowStepHelper.getInstance().getByAction(getAction(data));
        if(step != null) {
            return step.actionWorkflowStepId;
        }
        return null;
    }

    /**
     * Shared by all three overrides; each call reads the bundle afresh rather than caching the
     * Action.
     */
    private Action getAction(DataBundle data) {
        return ActionHelper.getObjectFromBundle(data);
    }
}
