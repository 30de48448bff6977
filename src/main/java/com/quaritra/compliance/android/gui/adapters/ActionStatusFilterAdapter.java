/*
 * Lists action status filters with a fixed "all statuses" entry on top and narrows them by typed
 * text. The constructor inserts that entry at index 0 of the given list, which then serves as both
 * the full list and the first visible list. The filter builds a new visible list of the entries
 * whose names contain the query, always keeping the first entry. Publishing the result swaps the
 * visible list and refreshes the views.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.ActionStatusFilter;

import java.util.ArrayList;
import java.util.List;

public class ActionStatusFilterAdapter extends ExtendedBaseAdapter {

    private final List<ActionStatusFilter> statuses;
    private List<ActionStatusFilter> filtered;

    public ActionStatusFilterAdapter(Context context, List<ActionStatusFilter> statuses) {
        super(context);
        ActionStatusFilter allStatuses = new ActionStatusFilter();
        // Hardcoded id of the special "all statuses" filter
        allStatuses.actionStatusFilterId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        allStatuses.name = context.getString(R.string.auditsScreenAllStatuses);
        // Inserts into the caller's own list, so the caller sees the extra entry too, and that
        // list must support add.
        statuses.add(0, allStatuses);
        this.statuses = statuses;
        this.filtered = statuses;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the entry's index in the full list, so it stays the same while filtering moves
        // the entry to another position.
        return statuses.indexOf(filtered.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;
        if (convertView == null) {
            // The resource argument is ignored; rows always use the platform's simple_list_item_1
            // layout, whose root is a TextView.
            view = (TextView) inflater.inflate( android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = (TextView) convertView;
        }

        ActionStatusFilter item = filtered.get(position);
        view.setText(item.name);

        return view;
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<ActionStatusFilter> filteredData = new ArrayList<ActionStatusFilter>();
            // Matching is a case-insensitive substring test; for example the query "op" keeps
            // "Open" but not "Closed", and an empty query keeps every name.
            String cSequence = constraint.toString().toLowerCase();

            // Index 0 is the "all statuses" entry, so it is added unconditionally and the loop
            // starts at 1.
            filteredData.add(statuses.get(0));

            for (int i = 1; i < statuses.size(); i++) {
                ActionStatusFilter e = statuses.get(i);
                if (e.name.toLowerCase().contains(cSequence)) {
                    filteredData.add(e);
                }
            }

            FilterResults results = new FilterResults();
            results.count = filteredData.size();
            results.values = filteredData;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            @SuppressWarnings("unchecked")
            List<ActionStatusFilter> filteredData = (List<ActionStatusFilter>) results.values;
            // Filter delivers results on the UI thread, so swapping the list here before
            // notifyDataSetChanged keeps getCount and the row views in step.
            filtered = filteredData;
            notifyDataSetChanged();
        }
    }
}
