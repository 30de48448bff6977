/*
 * Builds a view for each custom field item and adds it to a given container, choosing the view
 * class from the field's numeric type. Callers construct it with the container, context, data
 * bundle and view type, may set a separator layout and a disabled title colour, and then call
 * placeCustomFields or updateCustomFields. Each placement first removes the views and separators
 * added last time, so calling it again replaces the fields instead of stacking them. The current
 * field views are returned by getCustomFieldsViews.
 */
package com.quaritra.compliance.android.gui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.android.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.android.gui.views.customfields.DatePickerFieldView;
import com.quaritra.compliance.android.gui.views.customfields.EditTextFieldView;
import com.quaritra.compliance.android.gui.views.customfields.MultipleSelectFieldView;
import com.quaritra.compliance.android.gui.views.customfields.SpinnerFieldView;
import com.quaritra.compliance.android.gui.views.customfields.UnsupportedCustomFieldView;
import com.quaritra.compliance.android.gui.views.customfields.UserFieldView;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class CustomFieldsInflater {

    /**
     * Views added by the latest placement, which clearCustomFields removes from root. The list is
     * cleared in place on the next clear, so a list obtained earlier from getCustomFieldsViews
     * becomes empty at that point.
     */
    private List<CustomFieldView> customFieldsViews;

    private DataBundle dataBundle;
    private ViewGroup root;
    private Context context;
    private CustomFieldView.CustomFieldViewType type;
    /**
     * Layout resource for a separator inflated before each field; null means no separators.
     */
    private Integer customFieldsSeparatorId;
    /**
     * When null, each field keeps the disabled title colour its view sets itself.
     */
    private Integer fieldTitleColorForDisabled;
    /**
     * Separators added to root, tracked apart from the field views so that they can be removed
     * too.
     */
    private List<View> separatorViews = new ArrayList<>();

    public CustomFieldsInflater(ViewGroup root, Context context, DataBundle dataBundle, CustomFieldView.CustomFieldViewType type) {
        customFieldsViews = new ArrayList<>();

        // Root and context are required; dataBundle and type are stored as given, including null.
        if (null == root) {
            throw new IllegalStateException("root cannot be null");
        }
        if (null == context) {
            throw new IllegalStateException("context cannot be null");
        }
        this.dataBundle = dataBundle;
        this.root = root;
        this.context = context;
        this.type = type;
    }

    public void placeCustomFields(List<CustomFieldItem> items) {
        // clean up already added custom fields
        clearCustomFields();
        // Null or empty input leaves the container with no custom fields, because the old ones
        // were already removed above.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<CustomFieldView> fieldViews = new ArrayList<>();
        for (CustomFieldItem cfd : items) {
            // Each item is resolved to its CustomField definition, whose customFieldType selects
            // the view class below.
            CustomField customField = CustomFieldHelper.getInstance().getByCustomFieldItem(cfd);
            // Types 1 and 4 both map to a spinner view, 2 to a date picker, 5 to a user field and
            // 6 to a multiple-select view; any other value gets the unsupported view.
            CustomFieldView field;
            // types 0 and 3 are text fields, only type 0 is single line
            if (customField.customFieldType == 0
                    || customField.customFieldType == 3){
                EditTextFieldView view = new EditTextFieldView(cfd, dataBundle, root);
                view.setSingleLine(customField.customFieldType == 0);
                field = view;
            } else if (customField.customFieldType == 1) {
                field =  new SpinnerFieldView(cfd, dataBundle, root);
            } else if (customField.customFieldType == 2) {
                field = new DatePickerFieldView(cfd, dataBundle, root);
            } else if (customField.customFieldType == 5) {
                field = new UserFieldView(cfd, dataBundle, root);
            } else if (customField.customFieldType == 4) {
                field = new SpinnerFieldView(cfd, dataBundle, root);
            } else if (customField.customFieldType == 6) {
                field = new MultipleSelectFieldView(cfd, dataBundle, root);
            } else {
                field = new UnsupportedCustomFieldView(cfd, dataBundle, root);
            }
            // addCustomField sets the view type, creates the view and applies the disabled colour
            // before the field is collected.
            addCustomField(fieldViews, field);
        }
        // Views are attached only after every field is built, and a configured separator goes in
        // just before each field. For example, two items with a separator layout give separator,
        // field, separator, field.
        for (CustomFieldView fieldView : fieldViews) {
            addSeparator();
            View view = fieldView.getView();
            // Each field view is made visible as it is attached, whatever state create left it in.
            view.setVisibility(View.VISIBLE);
            root.addView(view);
        }
        // Recorded so that the next clear removes exactly these views.
        customFieldsViews = fieldViews;
    }

    /**
     * Builds and attaches fields the same way as placeCustomFields, with one difference: each text
     * field has getView called with root's context right after it is configured, before
     * addCustomField runs.
     */
    public void updateCustomFields(List<CustomFieldItem> items) {
        clearCustomFields();
        if (items == null || items.isEmpty()) {
            return;
        }
        List<CustomFieldView> fieldViews = new ArrayList<>();
        for (CustomFieldItem cfd : items) {
            CustomField customField = CustomFieldHelper.getInstance().getByCustomFieldItem(cfd);
            if (customField.customFieldType == 0
                    || customField.customFieldType == 3){
                EditTextFieldView view = new EditTextFieldView(cfd, dataBundle, root);
                view.setSingleLine(customField.customFieldType == 0);
                // The view returned here is discarded; the loop below fetches the view again with
                // the no-argument getView.
                view.getView(root.getContext());
                addCustomField(fieldViews, view);
            } else if (customField.customFieldType == 1) {
                addCustomField(fieldViews, new SpinnerFieldView(cfd, dataBundle, root));
            } else if (customField.customFieldType == 2) {
                addCustomField(fieldViews, new DatePickerFieldView(cfd, dataBundle, root));
            } else if (customField.customFieldType == 5) {
                addCustomField(fieldViews, new UserFieldView(cfd, dataBundle, root));
            } else if (customField.customFieldType == 4) {
                addCustomField(fieldViews, new SpinnerFieldView(cfd, dataBundle, root));
            } else if (customField.customFieldType == 6) {
                addCustomField(fieldViews, new MultipleSelectFieldView(cfd, dataBundle, root));
            } else {
                addCustomField(fieldViews, new UnsupportedCustomFieldView(cfd, dataBundle, root));
            }
        }
        for (CustomFieldView fieldView : fieldViews) {
            addSeparator();
            View view = fieldView.getView();
            view.setVisibility(View.VISIBLE);
            root.addView(view);
        }
        customFieldsViews = fieldViews;
    }

    /**
     * The view type must be set before create builds the view, and the disabled title colour is
     * applied after it.
     */
    private void addCustomField(List<CustomFieldView> views, CustomFieldView field) {
        field.setViewType(type);
        field.create(context);
        if (fieldTitleColorForDisabled != null) {
            field.setTitleColorIfDisabled(fieldTitleColorForDisabled);
        }
        views.add(field);
    }

    /**
     * Inflated against root for its layout parameters but attached by hand, and recorded so that
     * clearCustomFields can remove it.
     */
    private void addSeparator() {
        if (customFieldsSeparatorId == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View separator = inflater.inflate(customFieldsSeparatorId, root, false);
        if (separator != null) {
            root.addView(separator);
            separatorViews.add(separator);
        }
    }

    /**
     * Separators are always removed first; the early return only skips field removal when no
     * fields are tracked. Callers can also use this to empty the container without placing new
     * fields.
     */
    public void clearCustomFields() {
        for (View separator : separatorViews) {
            root.removeView(separator);
        }
        separatorViews.clear();
        if (customFieldsViews.isEmpty()) {
            return;
        }
        for (CustomFieldView view : customFieldsViews) {
            root.removeView(view.getView());
        }
        customFieldsViews.clear();
    }

    public List<CustomFieldView> getCustomFieldsViews() { return customFieldsViews; }

    /**
     * Applies only to placements made after this call; separators already added stay as they are.
     */
    public void addSeparatorId(int separatorId) {
        customFieldsSeparatorId = separatorId;
    }

    /**
     * Applies only to fields created after this call.
     */
    public void setFieldTitleColorForDisabled(int color) {
        fieldTitleColorForDisabled = color;
    }

}
