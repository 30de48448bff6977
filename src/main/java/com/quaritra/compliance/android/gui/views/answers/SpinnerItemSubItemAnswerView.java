/*
 * Shows two linked dialog-mode spinners, an item and a sub-item chosen within it, both parsed from
 * the answer's answerValues text. The text is split on "@@", and the part before the first "@@" is
 * skipped. Each later part is an item name followed by "@"-separated tokens, and only the tokens
 * at odd positions 1, 3 and so on become sub-items. Both lists start with a blank entry, so item
 * index i always lines up with sub-item list i. The saved value is either "item" or "item@sub_0".
 * Choosing an item swaps the sub-item adapter and saves the item, and choosing a sub-item rebuilds
 * the suffix.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemSubItemAnswerView extends AnswerView {
    private final Spinner spinnerItem;
    private final Spinner spinnerSubItem;
    private final TextView textViewItem;
    private final TextView textViewSubItem;
    /**
     * Counts item-spinner selection callbacks. On an answered view the first callback only brings
     * the count to 1 and saves nothing, so restoring the stored selection does not overwrite
     * "item@sub_0" with the bare item. createView bumps the count for unanswered views so that
     * their first callback does save.
     */
    private int check;
    protected List<String> valuesItems;
    protected List<List<String>> valuesSubItem;
    public SpinnerItemSubItemAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        spinnerItem = new Spinner(context, Spinner.MODE_DIALOG);
        spinnerSubItem = new Spinner(context, Spinner.MODE_DIALOG);
        textViewItem = new TextView(context);
        textViewSubItem = new TextView(context);
        initValues();
    }

    private void initValues(){
            valuesItems = new ArrayList<>();
            valuesSubItem = new ArrayList<>();
            valuesItems.add(0, "");

            List<String> valueSubItemsEmpty = new ArrayList<>();
            valueSubItemsEmpty.add("");
            valuesSubItem .add(0, valueSubItemsEmpty);
        if (Strings.isNullOrEmpty(answer.answerValues))
        { return;}
        check = 0;
            // Example: "x@@A@a1@v1@a2@@B" gives items ["", "A", "B"] and sub-item lists [[""],
            // ["", "a1", "a2"], [""]]. The token v1 at an even position is skipped, and "x" is
            // dropped.
            List<String> valueList = Splitter.on("@@").splitToList(answer.answerValues);
                for (int i = 1; i < valueList.size(); i++) {

                    List<String> splitValues = Splitter.on("@").splitToList(valueList.get(i));
                    // At this point both lists hold exactly i entries, so add(i, ...) appends and
                    // keeps the indexes aligned.
                    valuesItems.add(i, splitValues.get(0));

                    List<String> valueSubItemsList = new ArrayList<String>();
                    valueSubItemsList.add(0, "");
                    if (splitValues.size()>1) {
                        for (int j = 1; j < splitValues.size(); j = j + 2) {
                            valueSubItemsList.add(splitValues.get(j));
                        }
                    }
                    valuesSubItem.add(i, valueSubItemsList);
                }
    }

    @Override
    public void resetValue() {

        spinnerItem.setSelection(0);
        spinnerSubItem.setSelection(0);
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {

        spinnerItem.setEnabled(false);
        spinnerSubItem.setEnabled(false );

    }

    @Override
    protected View createView() {

        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);



        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
       llParams.setMargins(0,20,0,0);
        textViewItem.setLayoutParams(llParams);
        textViewSubItem.setLayoutParams(llParams);

        textViewItem.setText(answer.answerText);
        textViewSubItem.setText(answer.advancedSettings);

        linearLayout.addView(textViewItem);
        linearLayout.addView(spinnerItem);
        linearLayout.addView(textViewSubItem);
        linearLayout.addView(spinnerSubItem);

        ArrayAdapter<String> adapterItems = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuesItems);

        adapterItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerItem.setAdapter(adapterItems);

        // The sub-item adapter gets a copy of the blank list. Clearing and refilling it below
        // would otherwise modify valuesSubItem's own entry 0, because ArrayAdapter edits the list
        // it is given.
        ArrayAdapter<String> adapterSubItems = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<>(valuesSubItem.get(0)));
        adapterSubItems .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubItem.setAdapter(adapterSubItems);

        initListeners();


        if (answer.isAnswered()) {
            // Example: the stored value "A@a1_0" splits into "A" and "a1_0". The trailing "_0" is
            // removed before lookup, leaving "a1", so the item is A and the sub-item is found in
            // A's list.
            if(answer.getAnswerValue().contains("@")){
                String[] split = answer.getAnswerValue().split("@");
                int selectedItem =getItemIndexByContent(split[0]);
                spinnerItem.setSelection(selectedItem);
                int selectedSubitem =getSubItemIndexByContent(selectedItem, split [1].trim().replaceAll("_0$","").trim());

                adapterSubItems .clear();
                adapterSubItems .addAll(valuesSubItem.get(selectedItem));
                spinnerSubItem.setSelection(selectedSubitem);

            }
            else {int selectedItem =getItemIndexByContent(answer.getAnswerValue());
                spinnerItem.setSelection(selectedItem);
                adapterSubItems.clear();
                adapterSubItems.addAll(valuesSubItem.get(selectedItem)); }

        }
        else
         {
            // Defaults are applied only to answers that have never been modified, matching
            // SpinnerAnswerView.
            if(answer.modifiedDateTime == null)
            {
                setDefaultValue();
            }
        }
        if (!answer.isAnswered())
        {check++;}
        return linearLayout;
    }
    @Override
    public void setDefaultValue() {
        DefaultValue defaultValue = null;

        // Only the item spinner takes a default, matched against the default's AdditionalInfo
        // text; the sub-item spinner keeps its blank entry.
        if(super.answer.getQuestion().isEditable() || super.answer.getQuestion().getSection().isEditable()) {
            defaultValue = new Gson().fromJson(super.answer.defaultValue, DefaultValue.class);
        }

        if(defaultValue != null)
        {
            if(!Strings.isNullOrEmpty(defaultValue.AdditionalInfo)){
                spinnerItem.setSelection(getItemNumberByContent(defaultValue.AdditionalInfo));
            }
        }
    }

    /**
     * Returns the first exact match in the item list or 0, the blank entry, when none matches;
     * getItemIndexByContent computes the same result.
     */
    private int getItemNumberByContent(String content){
        int position = 0;
        for(int i = 0; i < valuesItems.size(); i++)
        {
            if (valuesItems.get(i).equals(content)){
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Searches only the sub-item list of the given item and falls back to 0, the blank entry, when
     * the text is absent.
     */
    private int getSubItemIndexByContent(int indexItem, String content){
        int position = 0;
        for(int i = 0; i < valuesSubItem.get(indexItem).size(); i++)
        {
            if (valuesSubItem.get(indexItem).get(i).equals(content)){
                position = i;
                break;
            }
        }
        return position;
    }

    private int getItemIndexByContent(String content){
        int position = 0;
        for(int i = 0; i < valuesItems.size(); i++)
        {
            if (valuesItems.get(i).equals(content)){
                position = i;
                break;
            }
        }
        return position;
    }

    private void initListeners()
    {

        spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                check++;
                if (check >1) {
                    // A fresh adapter is built on the chosen item's own sub-item list, and the
                    // bare item is saved, which drops any earlier "@sub_0" suffix.
                    ArrayAdapter<String> adapterItems = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuesSubItem.get(position));
                    adapterItems.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(adapterItems);
                    saveValue(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        spinnerSubItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                   String item = (String) parent.getItemAtPosition(position);
                // Any existing "@..." suffix is saved away first. A non-blank sub-item is then
                // appended to the saved value as "@sub_0", while a blank choice leaves just the
                // item. Example: "A@a1_0" becomes "A" and then "A@a2_0" when a2 is picked.
                if(answer.getAnswerValue().contains("@")){
                    int pos = answer.getAnswerValue().indexOf("@");
                    saveValue(answer.getAnswerValue().substring(0,pos));
                }
                if (!item.isEmpty()){  saveValue(answer.getAnswerValue().trim() + "@" + item.trim() + "_0");}

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
              }

}
