/*
 * Presents a single-choice custom field as a dropdown spinner filled from the inherited option
 * list. The spinner is built once and reused, and it starts on the saved value. Whenever a
 * selection is made, it writes the chosen option string back through setCustomFieldValue.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

public class SpinnerFieldView extends MultipleValuesFieldView {

    private Spinner spinner;

    public SpinnerFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        super(customFieldItem, dataBundle, parent);
    }

    @Override
    protected View getView(Context context) {
        // Later calls return the same spinner, so its adapter, listener and starting selection are
        // set up only once.
        if(spinner == null) {
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, getPossibleValues());
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner = new Spinner(context);
            spinner.setAdapter(spinnerArrayAdapter);
            spinner.setSelection(getSelection());
            spinner.setEnabled(enabled);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // The stored value is the option text itself, not its position.
                    setCustomFieldValue((String) parent.getItemAtPosition(pos));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            int width = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(spinner, width, context);
        }

        return spinner;
    }

    private int getSelection() {
        String value = getSavedValue();

        // With no saved value the first option is selected. Otherwise the position of the first
        // option equal to the saved text is used, e.g. "B" in ["", "A", "B"] gives 2.
        if(!Strings.isNullOrEmpty(value)) {
            List<String> possibleValues = Arrays.asList(getPossibleValues());
            return possibleValues.indexOf(value);
        }

        return 0;
    }
}
