/*
 * Lets the user pick an answer from a list stored in answer.answerValues, or add a new entry to
 * it, through a FilterDialog that the button opens. The constructor parses that string once into
 * values, and each dialog's adapter is built over values. New entries are appended both to
 * answerValues and to the adapter. Picking an item saves and publishes it. The button shows the
 * saved value, else an editable default, else a pick prompt.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditableListAnswerView extends TextAndButtonAnswerView implements AdapterView.OnItemClickListener {

    /**
     * Set each time the dialog opens; AddValueClickListener uses it to refresh the shown list, and
     * the add button is only reachable once the dialog is showing.
     */
    private FilterDialog dialog;
    protected List<String> values;

    public EditableListAnswerView(final Context context, final AuditAnswerWrapper answer,
                                  final AuditQuestion auditQuestion, final AuditBundle bundle) {
        super(context, answer, auditQuestion, bundle);
        values = getValues();
    }

    @Override
    protected String getButtonText() {
        if (Strings.isNullOrEmpty(answer.getAnswerValue())) {
            // With no saved value, a default applies when either the question or its section is
            // editable. In that case answer.defaultValue is parsed as JSON and a non-empty
            // AdditionalInfo becomes the button text; otherwise the pickValue string is shown.
            DefaultValue defaultValue = (answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable()) ? new Gson().fromJson(answer.defaultValue, DefaultValue.class) : null;
            if (defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)) {
                return defaultValue.AdditionalInfo;
            } else {
                return context.getResources().getString(R.string.pickValue);
            }
        } else {
            return answer.getAnswerValue();
        }
    }

    @Override
    protected String getAnswerText() {
        return answer.answerText;
    }

    @Override
    protected void onButtonClicked() {
        // The add_answer_value layout supplies the new-entry field and its add button, shown by
        // FilterDialog together with the list.
        View newValueDialog = LayoutInflater.from(context).inflate(R.layout.add_answer_value, null);

        final EditText newValue = (EditText) newValueDialog.findViewById(R.id.newValue);
        final Button addValue = (Button) newValueDialog.findViewById(R.id.addValue);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, values);
        addValue.setOnClickListener(new AddValueClickListener(newValue, adapter));
        dialog = FilterDialog.show((FragmentActivity) this.context,
                adapter,
                this,
                newValueDialog);
    }

    @Override
    public void resetValue() {
        saveValue(null);
        // Clears the saved value and restores the pick prompt on the button; answerValues and the
        // list are left as they are.
        button.setText(context.getResources().getString(R.string.pickValue));
    }

    private List<String> getValues() {
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            return new ArrayList<String>();
        } else {
            // answerValues holds a first entry followed by value and flag pairs, all joined by
            // '@'. The loop keeps each value and skips its flag, so "A@B@0@C@0" gives [A, B, C].
            final Iterator<String> iterator = Splitter.on('@').trimResults().split(answer.answerValues).iterator();
            List<String> temp = new ArrayList<String>();
            temp.add(iterator.next());
            while (iterator.hasNext()) {
                temp.add(iterator.next());
                iterator.next();
            }
            return temp;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is saved as the answer and also passed to publishValue.
        String item = (String) parent.getItemAtPosition(position);
        saveValue(item);
        publishValue(item);
    }

    private class AddValueClickListener implements View.OnClickListener {

        private final EditText newValue;
        private ArrayAdapter<String> adapter;

        public AddValueClickListener(EditText newValue, ArrayAdapter<String> adapter) {
            this.newValue = newValue;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            Editable text = newValue.getText();
            // Only non-empty input is added, and it is trimmed before it is stored.
            if (text != null) {
                final String item = text.toString();
                if (!Strings.isNullOrEmpty(item)) {
                    String value = item.trim();
                    // Each added entry is appended in the "@value@0" form, which getValues later
                    // reads back as one value with its flag skipped.
                    answer.answerValues = Strings.nullToEmpty(answer.answerValues) + "@" + value + "@0";
                    adapter.add(value);
                    newValue.setText("");
                    adapter.notifyDataSetChanged();
                    // Both the adapter and the FilterDialog are notified, so the open dialog shows
                    // the new entry at once.
                    dialog.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().
                getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
