/*
 * Shows a list question as a dialog-mode spinner over the values list held by ListAnswerView, with
 * the view itself registered as the selection listener. When the view is built, a recorded answer
 * restores the selection at selectedItem. An unanswered answer with no modification time instead
 * takes the default from the answer's defaultValue JSON. Reset moves back to the first entry and
 * clears the saved value.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class SpinnerAnswerView extends ListAnswerView {

    private final Spinner spinner;

    public SpinnerAnswerView(final Context context,final AuditAnswerWrapper answer, final AuditQuestion question, final AuditBundle bundle) {
        super(context, answer, question, bundle);
        spinner = new Spinner(context, Spinner.MODE_DIALOG);
    }

    @Override
    public void resetValue() {
        spinner.setSelection(0);

        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        spinner.setEnabled(false);
    }

    @Override
    protected View getAnswerView() {
        context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The selection is set before the listener is attached, and only one of the two branches
        // sets it.
        if (answer.isAnswered()) {
            spinner.setSelection(selectedItem);
        }
        else
        {
            // Defaults apply only while modifiedDateTime is null, so an unanswered answer that has
            // a modification time keeps the first entry.
            if(answer.modifiedDateTime == null)
            {
                setDefaultValue();
            }
        }
        spinner.setOnItemSelectedListener(this);

        return spinner;
    }

    @Override
    protected void onValueClicked() {
        //Nothing to do here.
    }

    @Override
    protected void onViewCreated() { }

    @Override
    public void setDefaultValue() {
        DefaultValue defaultValue = null;

        // The default is read only when the question or its section is editable; otherwise
        // defaultValue stays null and the selection is left alone.
        if(super.answer.getQuestion().isEditable() || super.answer.getQuestion().getSection().isEditable()) {
            // Gson returns null for a null or empty defaultValue string, which the check below
            // turns into no change.
            defaultValue = new Gson().fromJson(super.answer.defaultValue, DefaultValue.class);
        }

        if(defaultValue != null)
        {
            if(!Strings.isNullOrEmpty(defaultValue.AdditionalInfo)){
                spinner.setSelection(getItemNumberByContent(defaultValue.AdditionalInfo));
            }
        }
    }

    /**
     * Returns the index of the first exact match, and falls back to 0 when nothing matches.
     * Example: values ["", "A", "B"] with "B" gives 2, and with "C" gives 0.
     */
    private int getItemNumberByContent(String content){
        int position = 0;
        for(int i = 0; i < values.size(); i++)
        {
            if (values.get(i).equals(content)){
                position = i;
                break;
            }
        }
        return position;
    }
}
