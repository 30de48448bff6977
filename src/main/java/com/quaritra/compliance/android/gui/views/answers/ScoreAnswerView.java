/*
 * Shows the current value on a single button; a click on it opens a dialog listing the values.
 * super.onItemClick handles the pick, after which this class dismisses the dialog. The button and
 * dialog are fields, so reset, read-only and publishValue reach the same widgets the view shows.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;

/**
 * Score answer: the values come from answerValues ("value@score@value@score..."); the chosen
 * value is shown on a button that opens the list.
 */
public class ScoreAnswerView extends ListAnswerView {

    /**
     * Created in the constructor, before createView, so resetValue and applyReadOnly can change it
     * at any time.
     */
    private final Button button;
    private AlertDialog dialog;

    public ScoreAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                           final AuditBundle bundle) {
        super(context, answer, question, bundle);
        button = new Button(context);
    }

    @Override
    public void resetValue() {
        // Puts the prompt text back; saveValue(null) clears the stored answer.
        button.setText(R.string.pickValue);
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        // A disabled button takes no clicks, so the list dialog cannot open.
        button.setEnabled(false);
    }

    @Override
    protected View getAnswerView() {
        if (answer.isAnswered()) {
            button.setText(answer.getAnswerValue());
        } else {
            button.setText(R.string.pickValue);
        }
        return button;
    }

    @Override
    protected void onValueClicked() {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, values));
        // Taps on a row go to onItemClick below.
        list.setOnItemClickListener(this);
        dialog = new AlertDialog.Builder(context)
                .setTitle(formatAnswerText())
                .setView(list)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemClick(AdapterView<?> items, View view, int position, long id) {
        super.onItemClick(items, view, position, id);
        // Dismissed once and then cleared, so a later call with no dialog shown does nothing here.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onViewCreated() {
    }

    @Override
    protected void publishValue(String value) {
        button.setText(value);
    }
}
