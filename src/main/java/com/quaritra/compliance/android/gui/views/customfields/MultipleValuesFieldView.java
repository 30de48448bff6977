/*
 * Common base for custom field views whose input is picked from a list of options. It turns the
 * field's caret-separated option string into the array that subclasses use as their choices.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.view.View;

import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.utils.DataBundle;

public abstract class MultipleValuesFieldView extends CustomFieldView {
    private CustomFieldItem customFieldItem;
    private DataBundle dataBundle;

    /**
     * Cached option array. It is null until the first getPossibleValues call and is never rebuilt
     * after that.
     */
    private String[] values;

    public MultipleValuesFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        super(customFieldItem, dataBundle, parent);
        this.customFieldItem = customFieldItem;
        this.dataBundle = dataBundle;
    }

    protected String[] getPossibleValues() {
        if(values == null) {
            if(customField.customFieldValues == null) {
                values = new String[0];
            } else {
                CustomField savedCustomField = CustomFieldHelper.getInstance().getByCustomFieldItem(customFieldItem);

                // Options are stored as a single "^"-separated string
                String valuesString = savedCustomField.customFieldValues;
                // For types 4 and 1, an empty current value adds a leading blank option: "A^B"
                // becomes "^A^B", which splits to ["", "A", "B"]. When a value is present, a
                // leading "^" is dropped instead.
                if(savedCustomField.customFieldType == 4 || savedCustomField.customFieldType == 1) {
                    if(CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem) == null
                            || CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem).equals("")) {
                        valuesString = "^" + valuesString;
                    } else if(valuesString.startsWith("^")) {
                        valuesString = savedCustomField.customFieldValues.substring(1);
                    }
                } else if(savedCustomField.customFieldType == 5) {
                    // Square brackets are stripped from type 5 option text before splitting.
                    valuesString = valuesString.replace("[", "");
                    valuesString = valuesString.replace("]", "");
                } else if (savedCustomField.customFieldType == 6 && valuesString.startsWith("^")) {
                    valuesString = savedCustomField.customFieldValues.substring(1);
                }
                // The caret is escaped because split takes a regular expression. Split keeps a
                // leading empty string but drops trailing ones.
                values = valuesString.split("\\^");
            }
        }

        return values;
    }

}
