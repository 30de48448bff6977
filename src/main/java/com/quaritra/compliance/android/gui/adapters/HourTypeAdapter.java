/*
 * Shows hours types as single-line text rows and filters them by a case-insensitive name
 * substring. searchHourTypeList holds the full list loaded by update, and hoursTypeList holds the
 * rows currently shown. The filter builds a subset from the full list and publishes it into
 * hoursTypeList. Until update runs, both fields point to the same empty list.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quaritra.compliance.android.database.entities.HoursType;
import com.quaritra.compliance.android.database.helpers.HoursTypeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the hours type list with filter.
 */
public class HourTypeAdapter extends BaseAdapter implements Filterable {
    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * The rows currently shown. update and each published filter result replace it.
     */
    private List<HoursType> hoursTypeList;
    /**
     * The full list the filter searches. Only update replaces it.
     */
    private List<HoursType> searchHourTypeList;

    /**
     * Instantiate the object.
     *
     * @param context the context of the object.
     */
    public HourTypeAdapter(final Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        hoursTypeList = searchHourTypeList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return hoursTypeList.size();
    }

    @Override
    public Object getItem(final int position) {
        return hoursTypeList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Reuses the recycled row when one is given. The root of simple_list_item_1 is a TextView,
        // so the cast holds.
        final TextView textView = (TextView) ((null == convertView)
                ? inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                : convertView);
        textView.setText(hoursTypeList.get(position).name);
        return textView;
    }

    public void update() {
        final HoursTypeHelper helper = HoursTypeHelper.getInstance();
        // Both fields now point to the fresh result, which drops any earlier filter.
        hoursTypeList = searchHourTypeList = helper.queryForAll();
    }

    @Override
    public Filter getFilter() {
        return new HourTypeFiler();
    }

    private class HourTypeFiler extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<HoursType> tempList = new ArrayList<>();
                for (HoursType hoursType : searchHourTypeList) {
                    // Both sides are upper-cased, so the constraint "ove" matches a type named
                    // "Overtime".
                    if (hoursType.name.toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        tempList.add(hoursType);
                    }
                }
                results.values = tempList;
                results.count = tempList.size();
            } else {
                results.values = searchHourTypeList;
                results.count = searchHourTypeList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            hoursTypeList = (ArrayList<HoursType>) results.values;
            notifyDataSetChanged();
        }
    }

}
