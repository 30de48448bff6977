/*
 * Supplies competence categories from the database for a selection list. A placeholder entry with
 * a fixed id is put first. The constructor makes sure that entry is at position 0, stores it in
 * the DataBundle when one is given, and makes it the default value. Filtering always keeps the
 * default value first and matches the other names by case-insensitive substring. The rows are
 * drawn from the filtered list.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CompetenceCategory;
import com.quaritra.compliance.android.database.helpers.CompetenceCategoryHelper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class CompetenceCategoryAdapter extends ExtendedBaseAdapter {

    private CompetenceCategoryFilter competenceCategoryFilter;

    private List<CompetenceCategory> filtered;
    /**
     * Loaded from the database when the object is created, before the constructor body runs; the
     * placeholder is inserted into this list, and filtered starts out as this same list.
     */
    public  List<CompetenceCategory> items = CompetenceCategoryHelper.getInstance().queryForAll();
    private CompetenceCategory defaultValue;

    public CompetenceCategoryAdapter(Context context, DataBundle dataBundle) {
        super(context);

        // placeholder entry prompting the user to select a category
        CompetenceCategory competenceCategory = new CompetenceCategory();
        competenceCategory.competenceCategoryId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        competenceCategory.competenceCategoryName = context.getString(R.string.performAuditScreenSelectCompetenceCategory);

        // With no list from the query the constructor stops here, so filtered and the filter both
        // stay null.
        if (items == null) {
            return;
        }
        // An empty list gets the placeholder here; the id check below then sees the fixed id at
        // position 0 and does not add it a second time.
        if (items.size() == 0) {
            items.add(0, competenceCategory);
        }
        // The placeholder is added only when position 0 does not already carry its fixed id, so a
        // list that already starts with such an entry keeps that entry as it is.
        if (!items.get(0).competenceCategoryId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
            items.add(0, competenceCategory);
        }
        if(dataBundle != null) CompetenceCategoryHelper.putObjectToBundle(dataBundle, competenceCategory);
        filtered = items;

        // defaultValue is still null at this point, so this always calls setDefaultValue with the
        // placeholder.
        if (defaultValue != filtered.get(0)) {
            setDefaultValue(competenceCategory);
        }

        competenceCategoryFilter = new CompetenceCategoryFilter();
    }

    public CompetenceCategory getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(CompetenceCategory competenceCategory) {
        this.defaultValue = competenceCategory;

        // A default value that is not in items is inserted at position 0; filtered gets its own
        // insert only when it is a separate list, because when it is items itself the first insert
        // already covers it.
        if (items != null && defaultValue != null && !items.contains(defaultValue)) {
            items.add(0, defaultValue);
            if (filtered != items && !filtered.contains(defaultValue)) {
                filtered.add(0, defaultValue);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup viewGroup, int layoutResource) {
        CompetenceCategory location = filtered.get(position);
        TextView title = (TextView) (view == null ? inflater.inflate(layoutResource, viewGroup, false) : view);

        title.setText(location.competenceCategoryName);

        return title;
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
        // The position is used as the id.
        return position;
    }

    @Override
    public Filter getFilter() {
        return competenceCategoryFilter;
    }

    private class CompetenceCategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<CompetenceCategory> filtered = new ArrayList<>();
            final int firstPosition;

            // When a default value is set it always heads the result, and the scan starts at index
            // 1, taking items[0] to be that default; with no default the scan starts at 0.
            if (defaultValue != null) {
                filtered.add(defaultValue);
                firstPosition = 1;
            } else {
                firstPosition = 0;
            }

            for (int i = firstPosition; i < items.size(); i++) {
                CompetenceCategory competenceCategory = items.get(i);

                // Case-insensitive substring match, e.g. query "saf" keeps "Safety" and "Food
                // safety".
                if (competenceCategory.competenceCategoryName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filtered.add(competenceCategory);
                }
            }
           FilterResults filterResults = new FilterResults();

            filterResults.values = filtered;
            filterResults.count = filtered.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The filter's result list replaces filtered, while items stays the full list for
            // later runs.
            filtered = ( List<CompetenceCategory> ) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
