/*
 * Base for filterable spinner-style adapters. Subclasses build rows in createViewFromResource, and
 * this class picks the layout they receive. The closed view uses the configured resourceId or the
 * platform spinner item. The drop-down list always uses the platform drop-down item.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;

public abstract class ExtendedBaseAdapter extends BaseAdapter implements Filterable {
    protected final Context context;
    protected final LayoutInflater inflater;

    /**
     * Marks that no layout was chosen, so getView falls back to the platform spinner item.
     */
    protected static final int RESOURCE_NOT_SPECIFIED = -1;

    protected int resourceId = RESOURCE_NOT_SPECIFIED;

    public ExtendedBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    protected abstract View createViewFromResource(int position, View convertView, ViewGroup parent, int resource);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int resId = resourceId == RESOURCE_NOT_SPECIFIED ?
                android.R.layout.simple_spinner_item : resourceId;

        return createViewFromResource(position, convertView, parent, resId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list ignores resourceId; only the closed spinner view follows the
        // configured layout.
        int resId = android.R.layout.simple_spinner_dropdown_item;
        return createViewFromResource(position, convertView, parent, resId);
    }

    /**
     * Returns the adapter so the call can be chained right after construction.
     */
    public ExtendedBaseAdapter setResourceId(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }
}
