/*
 * Shows each filtered workflow step as one line of text holding its action status name. After the
 * parent update refreshes the filtered list, the adapter casts every item to ActionWorkflowStep,
 * fetches their statuses in one batch and caches the names by status id. Row views then read only
 * from that cache.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaritra.compliance.android.database.entities.ActionStatus;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.android.database.helpers.ActionStatusHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionStatusAdapter extends SingleLineTextAdapter {

    /**
     * Rebuilt as a new map on every update; a step whose status id has no entry gets null text in
     * its row.
     */
    Map<Long, String> actionStatusNamesByCode;

    public ActionStatusAdapter(Context context, DataBundle bundle, Updater updater) {
        super(context, bundle, updater);
    }

    private void prepareStatusNamesMap(List<Identifiable> filteredData) {
        List<ActionWorkflowStep> objectsList = new ArrayList<>();
        for (Identifiable identifiable : filteredData) {
            // Every filtered item must be an ActionWorkflowStep, or this cast throws
            // ClassCastException.
            objectsList.add((ActionWorkflowStep)identifiable);
        }
        List<ActionStatus> actionStatuesList = ActionStatusHelper.getInstance().getByActionWorkflowStepList(objectsList);
        actionStatusNamesByCode = new HashMap<>();
        for (ActionStatus actionStatus : actionStatuesList) {
            actionStatusNamesByCode.put(actionStatus.actionStatusId, actionStatus.name);
        }
    }

    @Override
    public void update() {
        super.update();
        // Must follow super.update() so the map covers the same filtered list the rows read from.
        prepareStatusNamesMap(filtered);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;
        // Both fresh and recycled rows are cast to TextView, so the given resource must have a
        // TextView as its root.
        if (convertView == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        ActionWorkflowStep item = (ActionWorkflowStep) filtered.get(position);
        view.setText(actionStatusNamesByCode.get(item.actionStatusId));

        return view;
    }
}
