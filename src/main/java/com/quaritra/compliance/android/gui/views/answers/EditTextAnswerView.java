/*
 * Shows a free-text answer in an EditText and writes its content back through saveValue.
 * createView fills the field with the stored or default text before it attaches the TextWatcher,
 * so from then on each user edit saves the text. Losing focus saves once more if an edit happened
 * since the last blur. When there is question text, the field sits under the superclass view in a
 * LinearLayout. Without it, the bare EditText is returned and getLayoutParams sizes it.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class EditTextAnswerView extends TextAnswerView {
    protected final EditText editText;
    /**
     * False makes the field multi-line, using the fixed answer_multiline_edit_text_height height.
     */
    private boolean singleLine;

    /**
     * Set by each edit and cleared on focus loss, so the blur handler saves only when the user
     * typed since the previous blur.
     */
    private boolean textChanged;

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            textChanged = true;
            saveValue(editText.getText().toString());
        }
    };

    public EditTextAnswerView(final Context context, final AuditAnswerWrapper answer,
                              final AuditQuestion auditQuestion, final AuditBundle bundle, boolean singleLine) {
        super(context, answer, auditQuestion, bundle);
        this.singleLine = singleLine;

        editText = new EditText(context);
        // Keeps the parent from intercepting the gesture while the field is being touched
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == editText.getId()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // for cursor placement and selection.
                return false;
            }
        });
    }

    @Override
    public RadioGroup.LayoutParams getLayoutParams() {
        // Only a multi-line field without question text gets its own params: full width, fixed
        // height and a small top margin. All other cases use the superclass params.
        if (!singleLine && isAnswerTextEmpty()) {
            final Resources resources = context.getResources();

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.answer_multiline_edit_text_height));

            int margin = resources.getDimensionPixelOffset(R.dimen.widgets_spacing_small);
            layoutParams.topMargin = margin;

            return layoutParams;
        } else {
            return super.getLayoutParams();
        }
    }

    @Override
    public void resetValue() {
        // setText fires the watcher, which saves an empty string; saveValue(null) must come after
        // it so the stored value ends up null.
        editText.setText("");
        saveValue(null);
    }

    @Override
    protected View createView() {
        // Text set here and in setDefaultValue comes before the watcher is added below, so filling
        // the field does not call saveValue.
        editText.setText(answer.getAnswerValue());
        editText.setGravity(Gravity.TOP);
        editText.setSingleLine(singleLine);
        // The default applies only to an answer that was never answered or modified, so a field
        // the user cleared does not get the default back.
        if (!answer.isAnswered() && answer.modifiedDateTime == null) {
            setDefaultValue();
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (textChanged) {
                        textChanged = false;
                        saveValue(editText.getText().toString());
                    }
                }
            }
        });
        editText.addTextChangedListener(watcher);
        // Inside the wrapper the field is full width. It wraps its content when single-line, or
        // takes the fixed multi-line height otherwise.
        if (isAnswerTextEmpty()) {
            return editText;
        } else {
            LinearLayout linearLayout = getLinearLayout(super.createView());
            LinearLayout.LayoutParams layoutParams = !singleLine ? new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.answer_multiline_edit_text_height)) : new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(editText, layoutParams);
            return linearLayout;
        }
    }

    @Override
    public void applyReadOnly() {
        editText.setEnabled(false);
    }

    private boolean isAnswerTextEmpty() {
        // Whitespace-only text counts as empty, so "  " gives true and the bare field is used
        // without a question row.
        return Strings.isNullOrEmpty(answer.answerText) ||
                answer.answerText.trim().isEmpty();
    }

    @Override
    public void setDefaultValue() {
        // Only editable questions read a default: answer.defaultValue is parsed as JSON, and a
        // non-empty AdditionalInfo replaces the field text.
        DefaultValue defaultValue = answer.getQuestion().isEditable() ? new Gson().fromJson(answer.defaultValue, DefaultValue.class) : null;
        if (defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)) {
            editText.setText(defaultValue.AdditionalInfo);
        }
    }
}
