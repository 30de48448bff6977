/*
 * Edits a list of category/class pairs, each row holding two chained spinners, where the category
 * decides the class choices, and a severity label. Three parallel lists share indexes: items holds
 * the pairs being edited, while categories and classes hold the choice each row should restore.
 * They are seeded with id-only stubs from the bundle's pairs, and with null for rows added by
 * addNewItem. Picking a category writes its id into the pair, stores it and the row's class in the
 * shared DataBundle, loads classes for that category and the bundle's template, and refreshes the
 * class spinner. Picking a class writes its id and looks up the severity for the pair; getItems
 * returns the live, edited list.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.database.entities.Severity;
import com.quaritra.compliance.android.database.helpers.QTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.SeverityHelper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class CategoryClassAdapter extends ExtendedBaseAdapter {

    /**
     * items, categories and classes are parallel: every add or remove touches all three at the
     * same index.
     */
    private final List<QTemplateClassCategory> items = new ArrayList<>();
    private final List<QTemplateCategory> categories = new ArrayList<>();
    private final List<QTemplateClass> classes = new ArrayList<>();

    /**
     * Shared bundle passed to every row's adapters and written by the category listener.
     */
    private DataBundle dataBundle;
    /**
     * Category list read once from the bundle and given to every row's category adapter.
     */
    private final List<QTemplateCategory> qTemplateCategories;

    public CategoryClassAdapter(Context context, DataBundle dataBundle) {
        super(context);

        qTemplateCategories = QTemplateCategoryHelper.getListFromBundle(dataBundle);

        this.dataBundle = dataBundle;
        List<QTemplateClassCategory> list = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);
        if (list != null) {
            items.addAll(list);
            // Stubs carry only ids; they are later handed to getItemPosition to restore each
            // spinner's choice.
            for (QTemplateClassCategory pair : items) {

                QTemplateCategory qTemplateCategory = new QTemplateCategory();
                qTemplateCategory.qTemplateCategoryId = pair.qTemplateCategoryId;
                categories.add(qTemplateCategory);

                QTemplateClass qTemplateClass = new QTemplateClass();
                qTemplateClass.qTemplateClassId = pair.qTemplateClassId;
                classes.add(qTemplateClass);
            }
        }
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
        return position;
    }

    public void addNewItem() {
        // New rows start with null choices, so selectValidCategory and selectValidClass leave
        // their spinners at the adapter's default.
        items.add(new QTemplateClassCategory());
        categories.add(null);
        classes.add(null);
        notifyDataSetChanged();
    }

    private void removeItem(int position) {
        // All three lists drop the same index to keep them aligned.
        items.remove(position);
        categories.remove(position);
        classes.remove(position);
        notifyDataSetChanged();
    }

    public List<QTemplateClassCategory> getItems() {
        return items;
    }

    @Override
    protected View createViewFromResource(final int position, View convertView, ViewGroup parent, int resource) {
        final ViewHolder viewHolder = new ViewHolder(convertView, parent);
        // The remove listener captures this bind's position; a row rebound at another position
        // gets a new listener.
        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeItem(position);
            }
        });

        // New adapters are built on every bind, so each row's class list depends only on its own
        // category choice.
        QTemplateCategoriesAdapter categoryAdapter = new QTemplateCategoriesAdapter(context, dataBundle);
        categoryAdapter.setQTemplateCategories(qTemplateCategories);
        QTemplateClassesAdapter classAdapter = new QTemplateClassesAdapter(context, dataBundle);
        final QTemplateClassCategory boundItem = items.get(position);

        // After the chain updates, the row's index is looked up again through boundItem since
        // removals may have shifted it; if the item is gone, nothing is restored.
        ChainedAdapters chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(categoryAdapter)
                .addDependentAdapter(classAdapter, categoryAdapter)
                .setOnAdaptersUpdatedListener(() -> {
                    int currentPosition = items.indexOf(boundItem);
                    if (currentPosition >= 0) {
                        selectValidClass(viewHolder, classAdapter, currentPosition);
                    }
                })
                .build();

        viewHolder.type.setAdapter(classAdapter);

        viewHolder.type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
                // The remembered class is replaced so a rebind restores this choice, then the pair
                // takes its class id.
                QTemplateClassCategory qTemplateClassCategory = items.get(position);

                QTemplateClass qTemplateClass = (QTemplateClass) adapterView.getItemAtPosition(selectedPosition);
                classes.remove(position);
                classes.add(position, qTemplateClass);
                qTemplateClassCategory.qTemplateClassId = qTemplateClass.qTemplateClassId;

                // set severity for combination of type and category
                Severity severity = SeverityHelper.getInstance().getSeverity(
                        qTemplateClassCategory.qTemplateCategoryId,
                        qTemplateClassCategory.qTemplateClassId);
                // If no severity exists for the pair, the previous severity id and label stay as
                // they were.
                if(severity != null) {
                    qTemplateClassCategory.severityId = severity.severityId;
                    viewHolder.severity.setText(severity.name);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        viewHolder.category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectedPosition, long id) {
                QTemplateClassCategory qTemplateClassCategory = items.get(position);

                QTemplateCategory qTemplateCategory = (QTemplateCategory) adapterView.getItemAtPosition(selectedPosition);
                categories.remove(position);
                categories.add(position, qTemplateCategory);
                qTemplateClassCategory.qTemplateCategoryId = qTemplateCategory.qTemplateCategoryId;


                // The bundle is updated before the query because the template is read from it, and
                // the chained adapters are then refreshed with the new class map.
                QTemplateCategoryHelper.putObjectToBundle(dataBundle, qTemplateCategory);
                QTemplateClassHelper.putObjectToBundle(dataBundle, classes.get(position));
                final QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

                List<QTemplateClass> list =
                        QTemplateClassHelper.getInstance().getQTemplateClasses(qTemplateCategory.qTemplateCategoryId, qTemplate.qTemplateId);
                QTemplateClassHelper.putMapToBundle(dataBundle, list);

                chainedAdapters.updateAdapters(classAdapter);

                classAdapter.setQTemplateClasses( list );
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The category adapter is attached after both listeners are set, then the stored category
        // is restored for this row.
        viewHolder.category.setAdapter(categoryAdapter);

        selectValidCategory(viewHolder, categoryAdapter, position);

        return viewHolder.root;
    }
    private void selectValidCategory(ViewHolder viewHolder, QTemplateCategoriesAdapter categoryAdapter, int position) {
        QTemplateCategory qTemplateCategory = categories.get(position);
        if(qTemplateCategory != null) {
            int itemPosition = categoryAdapter.getItemPosition(qTemplateCategory);
            viewHolder.category.setSelection(itemPosition);
        }
    }

    private void selectValidClass(ViewHolder viewHolder, QTemplateClassesAdapter classAdapter, int position) {
        QTemplateClass qTemplateClass = classes.get(position);
        if(qTemplateClass != null) {
            int itemPosition = classAdapter.getItemPosition(qTemplateClass);
            viewHolder.type.setSelection(itemPosition);
        }

        // Checked after the restore attempt, so an empty class list overrides any stored class id.
        if( classAdapter.getCount() == 0 )
        {
            items.get(position).qTemplateClassId = -1L; // marks that no class is available for this item
        }
    }

    public Filter getFilter() {
        return null;
    }

    private class ViewHolder {

        public final View root;
        public final ImageButton remove;

        public final Spinner category;
        public final Spinner type;
        public final TextView severity;

        ViewHolder(View view, ViewGroup parent) {
            // Reuses the recycled row or inflates item_category_type_severity without attaching it
            // to parent.
            root = view != null ? view : inflater.inflate(R.layout.item_category_type_severity, parent, false);
            category = (Spinner) root.findViewById(R.id.category);
            type = (Spinner) root.findViewById(R.id.type);
            severity = (TextView) root.findViewById(R.id.severity);
            remove = (ImageButton) root.findViewById(R.id.remove);
        }
    }
}
