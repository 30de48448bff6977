/*
 * Lists audit statuses for picking, with an "all statuses" entry fixed at the top. The constructor
 * inserts that entry, with code -2, into the caller's own list, which then serves as statuses.
 * filtered starts as the same list and is replaced by each DataFilter result. Filtering matches
 * names case-insensitively and always keeps the first entry, so the "all" choice never disappears.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;

import java.util.ArrayList;
import java.util.List;

public class SpecificAuditStatusAdapter extends ExtendedBaseAdapter {

    private final List<SpecificAuditStatus> statuses;
    private List<SpecificAuditStatus> filtered;

    public SpecificAuditStatusAdapter(Context applicationContext, List<SpecificAuditStatus> allStatuses) {
        super(applicationContext);

        SpecificAuditStatus allStat = new SpecificAuditStatus();
        allStat.auditStatusCode = -2L;
        allStat.auditStatusName = applicationContext.getString(R.string.auditsScreenAllStatuses);
        // This inserts into the list passed in, so the caller sees the extra entry too.
        allStatuses.add(0, allStat);

        statuses = allStatuses;
        filtered = statuses;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int i) {
        return filtered.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, which shift with every filter pass, so hasStableIds returns false.
        return i;
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        TextView textView;
        if(view == null) {
            // Always inflates the platform simple_list_item_1 layout. The resource argument is
            // ignored.
            textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            textView = (TextView) view;
        }

        textView.setText(filtered.get(position).auditStatusName);
        return textView;
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<SpecificAuditStatus> tempList = new ArrayList<>();
            String str = constraint.toString().toLowerCase();
            tempList.add(statuses.get(0));

            // Starts at 1 because index 0, the "all statuses" entry, was already added
            // unconditionally.
            for(int i=1; i< statuses.size(); i++) {
                SpecificAuditStatus status = statuses.get(i);
                if(status.auditStatusName.toLowerCase().contains(str)) {
                    tempList.add(status);
                }
            }

            FilterResults results = new FilterResults();
            results.count = tempList.size();
            results.values = tempList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered = (List<SpecificAuditStatus>) results.values;
            notifyDataSetChanged();
        }
    }
}
