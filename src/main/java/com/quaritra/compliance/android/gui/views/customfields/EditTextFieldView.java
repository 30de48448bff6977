/*
 * Custom field view backed by a single EditText whose text is saved to the data bundle on every
 * change.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.utils.DataBundle;

public class EditTextFieldView extends CustomFieldView {

    private EditText editText;
    /**
     * Applied only when the EditText is first created, so setSingleLine must be called before the
     * first getView.
     */
    private boolean singleLine = true;

    public EditTextFieldView(CustomFieldItem customFieldItem, DataBundle bundle, View root) {
        super(customFieldItem, bundle, root);
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    @Override
    public View getView(Context context) {
        if (editText == null) {
            editText = new EditText(context);
            editText.setText(getSavedValue());
            editText.setSingleLine(singleLine);
            // The watcher writes every edit straight to the bundle; no separate save step is
            // needed.
            editText.addTextChangedListener(watcher);
            editText.setEnabled(enabled);
        }

        int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(editText, weight, context);
        return editText;
    }

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setCustomFieldValue(s.toString());
        }
    };

    public void setEditText(String text) {
        // Requires a prior getView call, which creates editText. The new text also passes through
        // the watcher and is saved to the bundle.
        editText.setText(text);
    }
}
