/*
 * Shows custom form fields for one kind of owner record, picked by a type code: an action, a
 * question template or a finding category. update(), run by ChainedAdapters off the main thread,
 * reads the owner from the DataBundle and loads the matching field items from the database. Each
 * row is built as a field view matched to the field's stored type, which reads and writes its
 * value through the same DataBundle. Views can be made read-only for the whole adapter or for a
 * single position.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.gui.views.customfields.DatePickerFieldView;
import com.quaritra.compliance.android.gui.views.customfields.EditTextFieldView;
import com.quaritra.compliance.android.gui.views.customfields.SpinnerFieldView;
import com.quaritra.compliance.android.gui.views.customfields.UnsupportedCustomFieldView;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomFieldAdapter extends ChainedBaseAdapter {

    /**
     * Always a private copy made by setCustomFieldItems, so the list passed in by the caller is
     * not shared.
     */
    private List<CustomFieldItem> customFieldItems;

    private boolean isReadOnly;

   @SuppressWarnings("unused")
   public static final String TAG = CustomFieldAdapter.class.getSimpleName();

    private final int type;

    /**
     * This constructor leaves isReadOnly false, so field views become read-only only for positions
     * that isEnabled reports as disabled.
     */
    public CustomFieldAdapter(Context context, DataBundle dataBundle, int type) {
        super(context, dataBundle);
        this.type = type;
        setCustomFieldItems(new ArrayList<>());
    }

    public CustomFieldAdapter(Context context, DataBundle dataBundle, int type, boolean isReadOnly) {
        super(context, dataBundle);
        this.isReadOnly = isReadOnly;
        this.type = type;
        setCustomFieldItems(new ArrayList<>());
    }

    @Override
    public int getCount() {
        return customFieldItems.size();
    }

    @Override
    public Object getItem(int i) {
        return customFieldItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The custom field id is used as the row id.
        return customFieldItems.get(i).customFieldId;
    }

    @Override
    public void update() {
        // A type code that matches no case leaves the current items unchanged.
        CustomFieldItemHelper helper = CustomFieldItemHelper.getInstance();
        // 6: action, 9: question template, 7: finding category
        switch (type) {
            case 6:
                getCustomFieldItemsForAction();
                break;
            case 9:
                getCustomFieldsForQTemplate();
                break;
            case 7:
                // The finding category is read from the DataBundle.
                setCustomFieldItems(helper.getByFindingCategory(FindingCategoryHelper.getObjectFromBundle(dataBundle).categoryId));
                break;
        }
    }

    /**
     * The fields for the action's own category come first, followed by the fields that apply to
     * every action.
     */
    private void getCustomFieldItemsForAction() {
        Action action = ActionHelper.getObjectFromBundle(dataBundle);
        List<CustomFieldItem> customFieldItems = new ArrayList<>();
        customFieldItems.addAll(CustomFieldItemHelper.getInstance().getByActionCategory(action.actionCategoryId.longValue()));
        customFieldItems.addAll(CustomFieldItemHelper.getInstance().getForAllActions());
        setCustomFieldItems(customFieldItems);
    }

    private void getCustomFieldsForQTemplate() {
        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        List<CustomFieldItem> customFieldItems = new ArrayList<>();

        if (qTemplate != null) {
            // A missing question template is allowed: only the fields shared by all templates are
            // listed then.
            customFieldItems.addAll(CustomFieldItemHelper.getInstance().getByUniqueQTemplateId(qTemplate.uniqueTemplateId));
        }
        // The fields shared by all templates always go after the template's own fields.
        customFieldItems.addAll(CustomFieldItemHelper.getInstance().getForAllQtemplates());

        setCustomFieldItems(customFieldItems);
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup viewGroup, int layoutResource) {

        // A new field view is built for every row; the recycled view passed in is not reused.
        final CustomFieldView customFieldView;
        final CustomFieldItem customFieldItem = customFieldItems.get(position);

        // 0: text, 3: multi-line text, 1/4/5: spinner, 2: date
        switch (CustomFieldHelper.getInstance().getByCustomFieldItem(customFieldItem).customFieldType) {
            case 0:
                customFieldView = new EditTextFieldView(customFieldItem, dataBundle, null);
                break;
            case 3:
                customFieldView = new EditTextFieldView(customFieldItem, dataBundle, null);
                ((EditTextFieldView) customFieldView).setSingleLine(false);
                break;
            case 1:
                customFieldView = new SpinnerFieldView(customFieldItem, dataBundle, null);
                break;
            case 4:
                customFieldView = new SpinnerFieldView(customFieldItem, dataBundle, null);
                break;
            case 2:
                customFieldView = new DatePickerFieldView(customFieldItem, dataBundle, null);
                break;
            case 5:
                customFieldView = new SpinnerFieldView(customFieldItem, dataBundle, null);
                break;
            default:
                // Unknown types still get a row, drawn as an unsupported-field view, so the
                // positions stay the same as in getCount.
                Timber.w("unsupported cutom field type");
                customFieldView = new UnsupportedCustomFieldView(customFieldItem, dataBundle, null);
                break;
        }
        // A field is read-only when the whole adapter is read-only or when isEnabled reports this
        // position as disabled.
        customFieldView.applyReadOnly(isReadOnly || !isEnabled(position));
        return customFieldView.create(context);
    }

    private void setCustomFieldItems(List<CustomFieldItem> customFieldItems){
        // The items are copied into a new list, so changes the caller makes to its list afterwards
        // do not change the rows.
        this.customFieldItems = new ArrayList<>(customFieldItems);
    }

    @Override
    public Filter getFilter() {
        return null;
    }
}
