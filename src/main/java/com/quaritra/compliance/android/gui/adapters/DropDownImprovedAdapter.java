/*
 * Shows drop-down entries as plain text rows. Group entries become bold headers that cannot be
 * picked. Other entries are indented by two spaces so they read as members of the header above
 * them.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.android.json.entities.DropDownImprovedItems;

import java.util.List;

public class DropDownImprovedAdapter extends BaseAdapter{
    private Context context;
    private List<DropDownImprovedItems> list;

    public DropDownImprovedAdapter(Context context, List<DropDownImprovedItems> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order, not the entries themselves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call and convertView is ignored, so rows are never
        // recycled.
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        // Padding values are raw pixels, not density-independent units.
        textView.setPadding(16, 25, 16, 25);
        if(list.get(position).isGroup()){
            textView.setText(list.get(position).getValue());
            textView.setTypeface(null, Typeface.BOLD);
            // group headers consume touches so they cannot be selected
            textView.setOnTouchListener((v, event) -> true);
        }else
            textView.setText("  "+list.get(position).getValue());
        return textView;
    }
}
