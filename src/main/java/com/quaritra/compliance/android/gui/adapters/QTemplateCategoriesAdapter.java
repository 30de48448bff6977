/*
 * Shows template categories as a tree built by the caller through setQTemplateCategories; update
 * does nothing, so the tree changes only when that method is called.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.database.entities.QTemplateCategory;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class QTemplateCategoriesAdapter extends BushTreeAdapter {

    QTemplateCategoriesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
    }

    @Override
    public void update() {

    }

    void setQTemplateCategories(List<QTemplateCategory> qTemplateCategories) {
        BushTree bushTree = new BushTree(qTemplateCategories);
        setBushTree(bushTree);
    }

}
