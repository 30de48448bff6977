/*
 * Holds a name-sorted list of template classes for a chained selection and keeps the bundle's
 * selected class in step with the bundle's map of classes. The list changes only through
 * setQTemplateClasses, since update does nothing, and the constructor starts it empty.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.android.database.entities.QTemplateClass;
import com.quaritra.compliance.android.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTemplateClassesAdapter extends ChainedBaseAdapter {

    private List<QTemplateClass> qTemplateClasses;

    public int getCount() {
        return qTemplateClasses.size();
    }

    @Override
    public Object getItem(int i) {
        return qTemplateClasses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // With an empty list the position itself is returned as the id.
        if (qTemplateClasses.size() > 0) {
            return qTemplateClasses.get(i).qTemplateClassId;
        }
        return i;
    }

    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void update() {

    }

    QTemplateClassesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        setQTemplateClasses(new ArrayList<QTemplateClass>());
    }

    public void selectValidQTemplateClass() {
        QTemplateClass qTemplateClass = QTemplateClassHelper.getObjectFromBundle(dataBundle);
        if (qTemplateClass != null) {
            // Swap in the instance held in the bundle's map under the same id
            qTemplateClass = (QTemplateClass) QTemplateClassHelper.getMapFromBundle(dataBundle)
                    .get(Long.valueOf(qTemplateClass.qTemplateClassId));
        }
        // When the map has no entry for that id, null is stored as the selection.
        QTemplateClassHelper.putObjectToBundle(dataBundle, qTemplateClass);
    }

    /**
     * Matches by id first, so a different instance with the same id still resolves; otherwise it
     * falls back to indexOf, which gives -1 when no element is equal.
     */
    int getItemPosition(QTemplateClass qTemplateClass) {
        for (int i = 0; i < qTemplateClasses.size(); i++) {
            if (qTemplateClasses.get(i).qTemplateClassId == qTemplateClass.qTemplateClassId) {
                return i;
            }
        }
        return qTemplateClasses.indexOf(qTemplateClass);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        }
        view.setText(qTemplateClasses.get(position).qTemplateClassName);
        return view;
    }

    void setQTemplateClasses(List<QTemplateClass> qTemplateClasses) {
        // Copies before sorting, so the caller's list keeps its order.
        this.qTemplateClasses = new ArrayList<>(qTemplateClasses);
        Collections.sort(this.qTemplateClasses, new NameComparator<QTemplateClass>());
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
