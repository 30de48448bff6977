/*
 * Supplies every stored SpecificRole for a picker whose first entry is a "select role" placeholder
 * with id -2. The list is loaded once in the constructor and is never refreshed, and no filtering
 * is offered.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;

import java.util.List;

public class SpecificRoleAdapter extends ExtendedBaseAdapter{

    List<SpecificRole> items;

    public SpecificRoleAdapter(Context applicationContext) {
        super(applicationContext);
        // The queryForAll result is used directly, and the placeholder is inserted into that same
        // list.
        items = SpecificRoleHelper.getInstance().queryForAll();
        // Prepend the "select role" placeholder unless it is already there
        if(items.isEmpty() || items.get(0).specificRoleId != -2L) {
            SpecificRole all = new SpecificRole();
            all.specificRoleId = -2L;
            all.roleName = applicationContext.getString(R.string.performAuditScreenSelectUserRole);
            items.add(0,all);
        }
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup parent, int resource) {
        TextView textView;
        if (view == null) {
            textView = (TextView) inflater.inflate(resource, parent, false);
        } else {
            textView = (TextView) view;
        }

        textView.setText(items.get(position).roleName);

        return textView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The placeholder reports -2 here, so callers can tell it apart from a real role by its
        // id.
        return items.get(position).specificRoleId;
    }

    @Override
    public Filter getFilter() {
        // Returns null, so this adapter offers no filtering.
        return null;
    }
}
