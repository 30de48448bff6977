/*
 * Builds a filterable list of job titles loaded from the database, with a placeholder "select job
 * title" entry kept at position 0. The constructor makes sure that placeholder is first in items,
 * records it in the optional bundle, and points filtered at the same list. The view, count and
 * item methods all read filtered, so they show whatever the last filter pass published.
 * JobTitleFilter rebuilds filtered from items on each query and always keeps the default value in
 * front.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.JobTitle;
import com.quaritra.compliance.android.database.helpers.JobTitleHelper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class JobTitleAdapter extends ExtendedBaseAdapter {

    /**
     * Starts as the same list object as items; publishResults later replaces it with a new list.
     */
    private List<JobTitle> filtered;
    private JobTitleFilter jobTitleFilter;
    /**
     * Loaded once at field initialisation, before the constructor body runs.
     */
    public List<JobTitle> items = JobTitleHelper.getInstance().queryForAll();
    private JobTitle defaultValue;

    public JobTitleAdapter(Context context, DataBundle bundle) {
        super(context);

        JobTitle def = new JobTitle();
        def.jobTitleId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        def.name = context.getString(R.string.performAuditScreenSelectJobTitle);
        this.defaultValue = def;
        // With no loaded list the constructor stops here, so filtered and jobTitleFilter stay
        // unset.
        if (this.items == null)
            return;
        if (this.items.size() == 0) {
            this.items.add(0, defaultValue);
        }
        // After the empty-list branch, the first entry already has the placeholder id, so the
        // placeholder is not inserted twice; with titles A and B loaded, the list becomes
        // placeholder, A, B.
        if (!this.items.get(0).jobTitleId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            this.items.add(0, def);
        }
        if (bundle != null) {
            JobTitleHelper.putObjectToBundle(bundle, def);
        }
        this.filtered = this.items;
        if (def != filtered.get(0)) {
            setDefaultValue(def);
        }
        this.jobTitleFilter = new JobTitleFilter();
    }

    public JobTitle getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(JobTitle defaultValue) {
        this.defaultValue = defaultValue;

        // Inserts into both lists only when the value is absent from items but present in
        // filtered, and then notifies the view.
        if (items != null && defaultValue != null && !items.contains(defaultValue) &&
                filtered.contains(defaultValue)) {
            items.add(0, defaultValue);
            filtered.add(0, defaultValue);
            notifyDataSetChanged();
        }
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        }
        view.setText(filtered.get(position).name);
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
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
    public Filter getFilter() {
        return jobTitleFilter;
    }

    private class JobTitleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<JobTitle> newValues = new ArrayList<>();

            // When a default value exists, index 0 of items is treated as the placeholder and
            // skipped, since the default is already added first.
            int i = 0;
            if (defaultValue != null) {
                newValues.add(defaultValue);
                i = 1;
            }
            for (; i < items.size(); i++) {
                JobTitle item = items.get(i);
                // Case-insensitive substring match: the constraint "eng" keeps both "Engineer" and
                // "Senior engineer".
                if (item.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                    newValues.add(item);
                }
            }
            FilterResults result = new FilterResults();
            result.values = newValues;
            result.count = newValues.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering, which the platform Filter runs on a
            // worker thread.
            filtered = (List<JobTitle>) results.values;
            notifyDataSetChanged();
        }
    }
}
