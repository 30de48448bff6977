/*
 * Lists companies by name in a single-line row and filters them by a typed substring. The list
 * being shown and the full source list start as the same list. A filter run builds a new shown
 * list from the full list, and publishing the result swaps it in and redraws the list.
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

import com.quaritra.compliance.android.json.entities.Company;

import java.util.ArrayList;
import java.util.List;

public class CompaniesAdapter extends BaseAdapter implements Filterable {

    protected final Context context;
    protected final LayoutInflater inflater;
    /**
     * The list being shown; the filter replaces it.
     */
    private List<Company> companiesList;
    /**
     * The full list that every filter run starts from, so narrowing the query never loses
     * companies.
     */
    private List<Company> searchCompaniesList;

    public CompaniesAdapter(Context context, List<Company> companies) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.companiesList = companies;
        this.searchCompaniesList = companies;
    }

    @Override
    public int getCount() {
        return companiesList.size();
    }

    @Override
    public Object getItem(int i) {
        return companiesList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is reused; a new one is inflated from the platform's single-text-line
        // layout.
        TextView companyName = (TextView) ((view == null) ? inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false) : view);
        companyName.setText(companiesList.get(position).getCompanyName());
        return companyName;
    }

    @Override
    public Filter getFilter() {
        // A new filter object is made on each call.
        return new CompaniesFiler();
    }

    private class CompaniesFiler extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // Matching ignores case by upper-casing both sides, e.g. "acme" matches "Acme Ltd"; a
            // null or empty query gives back the whole source list.
            if (charSequence != null && charSequence.length() != 0) {
                List<Company> l = new ArrayList<>();
                for (Company company : searchCompaniesList) {
                    if (company.getCompanyName().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        l.add(company);
                    }
                }

                filterResults.values = l;
                filterResults.count = l.size();
            } else {
                filterResults.values = searchCompaniesList;
                filterResults.count = searchCompaniesList.size();
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the main thread after filtering and replaces the shown list with the
            // filter's result.
            companiesList = (ArrayList<Company>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
