/*
 * Shows an answer as a single button whose clicks go to the subclass's onButtonClicked. The button
 * is built in the constructor, so subclasses can change its text before or after createView, and
 * publishValue replaces the label with a chosen value.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;

public abstract class ButtonAnswerView extends AnswerView {
    protected final Button button;
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked();
        }
    };

    public ButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        button = new Button(context);
    }

    public ButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle,
                            String defaultText) {
        super(context, answer, question, bundle);
        button = new Button(context);
        button.setText(defaultText);
    }
    @Override
    public void resetValue() {
    }

    @Override
    public void applyReadOnly() {
        button.setEnabled(false);
    }

    @Override
    protected View createView() {
        // Overwrites any text given to the second constructor with the formatted answer text.
        button.setText(formatAnswerText());
        button.setOnClickListener(listener);
        return button;
    }

    protected void publishValue(String value) {
        button.setText(value);
    }

    protected abstract void onButtonClicked();

    public View createView(String proceedText) {

        // An empty proceedText keeps the current label; proceedText must not be null.
        if(!proceedText.equalsIgnoreCase("")){
            button.setText(proceedText);
        }
        button.setOnClickListener(listener);
        return button;
    }
}
