/*
 * Shows template classes as rows with a checkbox and lets the user change checked states on copies
 * rather than on the caller's objects. The constructor clones every class into a parallel list in
 * the same order. Counts and ids read the original list, while rows bind to and edit the clones,
 * which getCloneQTemplateClassList returns.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.QTemplateClass;

import java.util.ArrayList;
import java.util.List;

public class QTemplateClassTypeAdapter extends BaseAdapter {


    private List<QTemplateClass> qTemplateClasses;
    private List<QTemplateClass> cloneQTemplateClasses;
    protected final LayoutInflater
            inflater;


    public QTemplateClassTypeAdapter(Context context, List<QTemplateClass> qTemplateClasses) {
        this.qTemplateClasses = qTemplateClasses;
        inflater = LayoutInflater.from(context);
        cloneQTemplateClasses = new ArrayList<>();
        for (QTemplateClass qTemplateClass : qTemplateClasses) {
            cloneQTemplateClasses.add((QTemplateClass) qTemplateClass.clone());
        }
    }

    @Override
    public int getCount() {
        return qTemplateClasses.size();
    }

    @Override
    public Object getItem(int position) {
        return qTemplateClasses.get(position);
    }


    @Override
    public long getItemId(int position) {
        // A negative position is returned as its own id.
        if (position < 0) return position;
        return qTemplateClasses.get(position).qTemplateClassId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binding the clone means toggles never touch the list passed to the constructor.
        final QTemplateClass qTemplateClass = cloneQTemplateClasses.get(position);
        // A new holder is made on each call; it reuses convertView when one is given but looks up
        // its children every time.
        ViewHolder viewHolder = new ViewHolder(convertView, parent);

        viewHolder.type.setText(qTemplateClass.qTemplateClassName);
        viewHolder.checkBox.setChecked(qTemplateClass.isChecked());
        // A click listener rather than a checked-change one, so setChecked above does not fire it;
        // on click the box already shows its new state, which is copied to the clone.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qTemplateClass.setChecked(viewHolder.checkBox.isChecked());
            }
        });
        viewHolder.root.setTag(viewHolder);
        return viewHolder.root;
    }

    private class ViewHolder {
        public final View root;
        public TextView type;
        public CheckBox checkBox;

        ViewHolder(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.class_list_item, parent, false);
            }
            root = convertView;
            type = (TextView) root.findViewById(R.id.type);
            checkBox = (CheckBox) root.findViewById(R.id.checkBox);
        }
    }

    public List<QTemplateClass> getCloneQTemplateClassList() {
        return cloneQTemplateClasses;
    }


}
