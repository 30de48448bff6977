/*
 * Stands in for custom field types that have no dedicated editor by showing a fixed message in a
 * text view sized like the other value views. The view is created on the first getView call, and
 * the same instance is returned after that.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.utils.DataBundle;

public class UnsupportedCustomFieldView extends CustomFieldView {
    TextView tv;

    public UnsupportedCustomFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        super(customFieldItem, dataBundle, parent);
    }

    @Override
    protected View getView(Context context) {
        if(tv == null) {
            tv= new TextView(context);
            tv.setText(context.getResources().getString(R.string.unsupported_custom_field));

            int width = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(tv, width, context);
        }

        return tv;
    }
}
