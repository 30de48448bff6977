/*
 * Shows a multi-select custom field as a text label and opens a checkbox dialog when it is tapped.
 * The label shows either a prompt or the number of chosen options. The saved value is a JSON array
 * of strings, which is parsed again each time the count, the checked flags or the working list is
 * needed. getView must run first, because it stores the context and label that every later step
 * uses. A tap seeds currentlyCheckedValues from the saved value, checkbox clicks edit that list,
 * OK writes it back through setCustomFieldValue and refreshes the label, and Cancel discards it.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultipleSelectFieldView extends MultipleValuesFieldView {
    private TextView textView;
    private Context context;
    /**
     * Reads and writes the saved value as a JSON string array, and the same instance serves both
     * parsing and serializing.
     */
    Gson gson=new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
    Type stringsArrayType = new TypeToken<String[]>(){}.getType();
    /**
     * Working selection while the dialog is open. It is null until the first tap and is emptied
     * again by either dialog button.
     */
    List<String> currentlyCheckedValues;
    public MultipleSelectFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        super(customFieldItem, dataBundle, parent);
    }

    @Override
    protected View getView(Context context) {
        // Kept so that setValueTextOnView can load the "selected" string after the dialog closes.
        this.context = context;
        textView = new TextView(context);
        setValueTextOnView();
        int width = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(textView, width, context);
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MultipleSelectFieldView.this.onClick();
            }
        });

        return textView;
    }

    private void setValueTextOnView() {
        // Zero covers both an empty array and no saved value at all. For example, a saved
        // ["A","B"] gives "2" followed by the localized selected word.
        long numberSelected = getViewValueCount();
        if(numberSelected <= 0)
            textView.setText(R.string.multiSelectViewSelectOptions);
        else
            textView.setText(numberSelected + " " + context.getString(R.string.selected));
    }

    @Override
    protected void onClick() {
        // When the field is disabled, a tap does nothing.
        if(enabled) {
            // This is a fresh copy of the saved selection, so changes in the dialog alter nothing
            // saved until OK is pressed.
            currentlyCheckedValues = getCheckedValues();
            new AlertDialog.Builder(textView.getContext())
                    .setTitle(R.string.multiSelectViewSelectOptions)
                    .setMultiChoiceItems(getPossibleValues(), getCheckedValuesFlags(), getMultiChoiceClickedListener())
                    .setPositiveButton(R.string.commonOk, getPositiveButtonClickedListener())
                    .setNegativeButton(R.string.cancel, getNegativeButtonClickedListener())
                    .show();
        }
    }

    private DialogInterface.OnMultiChoiceClickListener getMultiChoiceClickedListener() {
        return new DialogInterface.OnMultiChoiceClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Checked items are appended, so the stored order follows click order: starting
                // from ["A"], checking C and then B yields ["A","C","B"].
                if (isChecked) {
                    // If the user checked the item, add it to the selected items
                    currentlyCheckedValues.add(getPossibleValues()[which]);
                } else {
                    // Else, if the item is already in the array, remove it
                    currentlyCheckedValues.remove(getPossibleValues()[which]);
                }
            }
        };
    }

    private DialogInterface.OnClickListener getPositiveButtonClickedListener() {
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list is copied into a String[] so Gson writes it with the same array type
                // that the readers parse.
                String[] selectedValuesArray = new String[currentlyCheckedValues.size()];
                currentlyCheckedValues.toArray(selectedValuesArray);

                setCustomFieldValue(gson.toJson(selectedValuesArray, stringsArrayType));
                currentlyCheckedValues.clear();
                setValueTextOnView();
            }
        };
    }

    private DialogInterface.OnClickListener getNegativeButtonClickedListener() {
        return new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is written, so the saved value stays as it was before the dialog opened.
                currentlyCheckedValues.clear();
            }
        };
    }

    private boolean[] getCheckedValuesFlags() {
        String[] checkedValues = gson.fromJson(getSavedValue(), stringsArrayType);
        String[] possibleValues= getPossibleValues();

        // Flags line up by index with getPossibleValues(). With no saved value every flag keeps
        // the array default of false.
        boolean[] checkedItems = new boolean[possibleValues.length];

        if(checkedValues != null && checkedValues.length != 0) {
            List<String> checkedValuesList = new ArrayList<String>(Arrays.asList(checkedValues));

            // Example: options ["", "A", "B"] with a saved ["B"] give the flags [false, false,
            // true].
            for(int i=0; i < possibleValues.length; i++)
                if(checkedValuesList.contains(possibleValues[i]))
                    checkedItems[i]=true;
                else
                    checkedItems[i]=false;
        }

        return checkedItems;
    }

    private long getViewValueCount() {
        String[] selectedValues = gson.fromJson(getSavedValue(), stringsArrayType);

        if(selectedValues == null ||  selectedValues.length == 0)
            return 0;
        else
            return selectedValues.length;
    }

    /**
     * Returns a modifiable ArrayList rather than the fixed-size list from Arrays.asList, because
     * the dialog listener adds and removes entries.
     */
    private List<String> getCheckedValues() {
        String[] selectedValues = gson.fromJson(getSavedValue(), stringsArrayType);

        if(selectedValues == null || selectedValues.length == 0)
            return new ArrayList<String>();
        else {
            return new ArrayList<String>(Arrays.asList(selectedValues));
        }
    }
}
