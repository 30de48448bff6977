/*
 * Binds a list of actions to the platform's two-line list row, one row per element in list order,
 * showing the action text and, below it, a formatted due date only when the action has one.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;

import java.util.List;

/**
 * Rows of actions for a pick list: the action text and, when set, the due date. Row n is
 * actions.get(n).
 */
public class ActionsListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<Action> actions;

    /**
     * The list is stored as passed in, not copied, and getCount and getView read it on every call,
     * so later changes to the caller's list appear on the next redraw.
     */
    public ActionsListAdapter(Context context, List<Action> actions) {
        this.inflater = LayoutInflater.from(context);
        this.actions = actions;
    }

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Action getItem(int position) {
        return actions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with an action when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Action action = actions.get(position);
        TextView text = view.findViewById(android.R.id.text1);
        TextView dueDate = view.findViewById(android.R.id.text2);
        text.setText(action.actionText);
        // Visibility is set in both branches because a recycled row may come from an action whose
        // date line was hidden.
        if (action.dueDate != null) {
            dueDate.setVisibility(View.VISIBLE);
            dueDate.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(action.dueDate));
        } else {
            dueDate.setVisibility(View.GONE);
        }
        return view;
    }
}
