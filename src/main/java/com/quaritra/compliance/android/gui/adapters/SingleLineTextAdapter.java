/*
 * Backs a single-line, filterable list of Identifiable items supplied by an Updater, with an
 * optional default entry pinned at the top. update() asks the Updater for a map based on the
 * current DataBundle and default, turns its values into items, sorts them when they are Auditees,
 * prepends the default and exposes the result through filtered. DataFilter narrows items by
 * case-insensitive substring into a fresh list that replaces filtered on publish, while items
 * stays the full source. Views, counts and ids all read filtered, so positions refer to the
 * current filtered view.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleLineTextAdapter extends ChainedBaseAdapter {

    /**
     * Full, unfiltered list. Index 0 holds defaultValue whenever one is set, and DataFilter relies
     * on that.
     */
    private List<Identifiable> items;
    /**
     * Right after update() this is the same list object as items. After a filter pass it is a
     * separate list.
     */
    protected List<Identifiable> filtered;
    private final Updater updater;
    private Identifiable defaultValue;

    public SingleLineTextAdapter(Context applicationContext, DataBundle dataBundle, Updater updater) {
        super(applicationContext, dataBundle);
        this.updater = updater;
    }

    @Override
    public int getCount() {
        return filtered == null ? 0 : filtered.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAtPosition(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from Guava's varargs hashCode of the item's id, so the same id always yields
        // the same value, which hasStableIds relies on.
        return Objects.hashCode(getItemAtPosition(i).getId());
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    @Override
    public void update() {
        items = new ArrayList<>(updater.update(dataBundle, defaultValue).values());

        // Only the first element is checked. A list of Auditees is sorted with an Auditee instance
        // acting as the comparator.
        if(items.size() > 0 && items.get(0) instanceof Auditee) {
            Auditee comparator = new Auditee();
            Collections.sort(items, comparator);
        }

        // Prepending after sorting keeps the default first whatever the sort order.
        if(defaultValue != null) {
            items.add(0, defaultValue);
        }

        filtered = items;

        if(context instanceof EditActionActivity) {
            CmoApplication.getInstance().getEventBus().post(filtered);
        }
    }

    public void setDefaultValue(Identifiable defaultValue) {
        this.defaultValue = defaultValue;

        // When all items are loaded
        if(items != null && defaultValue != null) {
            items.add(0, defaultValue);
            // When both names point to one list, a second add would insert the default twice.
            if(filtered != items) {
                filtered.add(0, defaultValue);
            }
            notifyDataSetChanged();
        }
    }

    public Identifiable getDefaultValue() {
        return defaultValue;
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        TextView textView;

        if (view == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        } else {
            textView = (TextView) view;
        }

        textView.setText(getItemAtPosition(position).toString());
        return textView;
    }

    private Identifiable getItemAtPosition(int i) {
        return this.filtered.get(i);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<Identifiable> filtered = new ArrayList<>();

            int i=0;
            // Skips index 0 of items because it already holds the default, which is added here
            // first so it survives any constraint.
            if(defaultValue != null) {
                filtered.add(defaultValue);
                i=1;
            }

            for(; i < items.size(); i++) {
                Identifiable item = items.get(i);

                // For example, the constraint "AN" keeps an item whose text is "Jane".
                if(item.toString().toLowerCase().contains(constraint.toString().toLowerCase())) {
                    filtered.add(item);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered;
            filterResults.count = filtered.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered = (List<Identifiable>) results.values;
            notifyDataSetChanged();
        }
    }

}
