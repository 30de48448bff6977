/*
 * Base for views that edit one custom field item, wrapping a subclass-built value view with a
 * title header in one of three layouts. A caller sets the view type, then calls create, which
 * builds the layout once and caches it. Every later create returns that cached view. Values are
 * read from and written to the shared DataBundle, keyed by the custom field item. The enabled flag
 * comes from the item's role-based editability and can be replaced by applyReadOnly; subclasses
 * consult it.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.services.CustomFieldService;
import com.quaritra.compliance.android.utils.DataBundle;

public abstract class CustomFieldView {

    public final static String TAG = CustomFieldView.class.getSimpleName();
    /**
     * Set from CustomFieldService.isCFIEditableByRole in the constructor, so the true initializer
     * is always overwritten.
     */
    protected boolean enabled = true;

    public enum CustomFieldViewType {
        TABLE_ROW_VIEW_TYPE, LIST_ITEM_VIEW_TYPE, LINEAR_LAYOUT_VIEW_TYPE
    }

    protected final CustomFieldItem customFieldItem;
    protected View root;
    private CustomFieldViewType viewType;
    private View view;
    private TextView header;
    protected final CustomField customField;
    private final DataBundle dataBundle;

    public CustomFieldView(CustomFieldItem customFieldItem, DataBundle bundle, View root) {
        this.customFieldItem = customFieldItem;
        dataBundle = bundle;
        this.root = root;
        customField = CustomFieldHelper.getInstance().getByCustomFieldItem(customFieldItem);
        enabled = CustomFieldService.isCFIEditableByRole(customFieldItem);
    }

    /**
     * Header and container clicks are routed to the onClick hook, which does nothing unless a
     * subclass overrides it.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomFieldView.this.onClick();
        }
    };


    /**
     * The first successful call fixes the view, and later calls return it even if the view type
     * changed. setViewType must come first: a null or unmatched type throws IllegalStateException.
     */
    public View create(Context context) {
        if (view != null) {
            return view;
        }
        if (viewType == CustomFieldViewType.LIST_ITEM_VIEW_TYPE) {
            view = createListItemCustomFieldView(context);
            return view;
        } else if (viewType == CustomFieldViewType.TABLE_ROW_VIEW_TYPE) {
            view = createTableRowCustomFieldView(context);
            return view;
        } else if (viewType == CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE) {
            view = createLinearLayoutCustomFieldView(context);
            return view;
        }
        throw new IllegalStateException("unsupperted view type for custom field");
    }

    private View createLinearLayoutCustomFieldView(Context context) {
        // root is passed only so the inflater can produce matching layout params; false keeps the
        // container from being attached to it.
        LinearLayout customFieldContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.linear_layout_custom_field_item, (ViewGroup) root, false);
        header = customFieldContainer.findViewById(R.id.templateRowHeader);
        header.setOnClickListener(listener);
        header.setText(getTitleText());

        int weight = context.getResources().getInteger(R.integer.form_row_title_weight);
        // In linear layout mode the title gets the form_row_title_weight share of the row, and
        // subclasses give their value view form_row_value_weight.
        setLayoutParams(header, weight, context);

        customFieldContainer.addView(getView(context));
        return customFieldContainer;
    }

    /**
     * header exists only after create has built a view, so both colour setters must be called
     * after create.
     */
    public void setTitleColor(@ColorInt int color) {
        header.setTextColor(color);
    }

    public void setTitleColorIfDisabled(@ColorInt int color) {
        if (!enabled) header.setTextColor(color);
    }

    private View createTableRowCustomFieldView(Context context) {
        // The row layout is inflated with the Activity's own layout inflater, so any other Context
        // is rejected.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("custom field of row type is for activity. Or you can provide layoutInflator");
        }
        TableRow rowLayout = (TableRow) (((Activity) context).getLayoutInflater().inflate(R.layout.finding_custom_view_row, null));
        // The inflated row's first child is the title; the value view is inserted at index 1,
        // right after it.
        header = (TextView) rowLayout.getChildAt(0);
        header.setOnClickListener(listener);
        header.setText(getTitleText());

        rowLayout.addView(this.getView(context), 1);
        return rowLayout;
    }


    /**
     * A mandatory field gets a literal asterisk, so a field named "Location" is titled
     * "Location*". The list-item layout uses the mandatorySymbol string resource instead.
     */
    private String getTitleText() {
        String name = customField.customFieldName;
        if (CustomFieldService.isCustomFieldMandatory(customFieldItem)) {
            name = name + "*";
        }
        return name;
    }

    private View createListItemCustomFieldView(Context context) {
        Resources resources = context.getResources();
        int widgetsSpacing = resources.getDimensionPixelOffset(R.dimen.widgets_spacing);

        LinearLayout customFieldContainer = new LinearLayout(context);
        customFieldContainer.setOrientation(LinearLayout.HORIZONTAL);
        customFieldContainer.setOnClickListener(listener);

        String title = customField.customFieldName;
        if (CustomFieldService.isCustomFieldMandatory(customFieldItem)) {
            title = title + context.getString(R.string.mandatorySymbol);
        }
        header = new TextView(context);
        header.setText(title);
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.text_size_normal));
        header.setTextColor(resources.getColor(R.color.text_primary));
        header.setPadding(0, 0, widgetsSpacing, 0);
        customFieldContainer.addView(header);

        // The value view fills the width left after the header, whose right padding keeps a
        // widgets_spacing gap.
        LinearLayout.LayoutParams layoutParamsForView = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        customFieldContainer.addView(getView(context), layoutParamsForView);
        return customFieldContainer;
    }

    protected void onClick() {
    }

    protected abstract View getView(Context context);


    /**
     * Replaces the role-based flag with the opposite of readOnly. Subclasses read enabled when they
     * build the view or handle a click.
     */
    public void applyReadOnly(Boolean readOnly) {
        enabled = !readOnly;
    }

    protected String getSavedValue() {
        // Both accessors go through CustomFieldItemHelper with this item, so subclasses never
        // touch the bundle keys directly.
        return CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem);
    }

    protected void setCustomFieldValue(String value) {
        CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, customFieldItem, value);
    }

    public CustomFieldViewType getViewType() {
        return viewType;
    }

    public void setViewType(CustomFieldViewType viewType) {
        this.viewType = viewType;
    }

    public View getView() {
        return view;
    }

    public CustomField getCustomField() {
        return customField;
    }

    public CustomFieldItem getCustomFieldItem() {
        return customFieldItem;
    }

    /**
     * Only linear layout rows are changed; the other view types keep their existing layout params.
     * Margins come from integer resources in dp and are converted to pixels, for example 8 dp at
     * density 2.0 gives 16 px. The top margin is reused as the bottom margin.
     */
    protected void setLayoutParams(View view, int weightSum, Context context) {
        if (getViewType() == CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weightSum);
            Resources resources = context.getResources();
            int margin_left = resources.getInteger(R.integer.form_row_margin_left_int);
            int margin_right = resources.getInteger(R.integer.form_row_margin_right_int);
            int margin_top = resources.getInteger(R.integer.form_row_margin_top_int);
            int margin_left_converted = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_left, resources.getDisplayMetrics());
            int margin_right_converted = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_right, resources.getDisplayMetrics());
            int margin_top_converted = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_top, resources.getDisplayMetrics());
            layoutParams.setMargins(margin_left_converted, margin_top_converted, margin_right_converted, margin_top_converted);


            view.setLayoutParams(layoutParams);
        }
    }
}
