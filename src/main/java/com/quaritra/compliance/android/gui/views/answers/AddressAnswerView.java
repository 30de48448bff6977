/*
 * Edits an eight-part address answer through the EditTexts of the answer_address layout and stores
 * it as one pipe-separated string. The constructor splits any stored answer into values, and
 * createView binds each field to its slot in FIELDS order. A TextWatcher on each field copies
 * edits back into values and raises textChanged. When a field loses focus, the joined string is
 * written through the base saveValue only if textChanged is set, and then the flag is cleared.
 * createView must run (through getView) before resetValue or applyReadOnly, since editTexts is
 * filled only there.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Iterator;

public class AddressAnswerView extends AnswerView implements View.OnClickListener{
    public static final String TAG = AddressAnswerView.class.getSimpleName();
    /**
     * Current text of each address part, indexed like FIELDS; entries stay null until loaded from
     * the stored answer or edited.
     */
    private final String[] values;
    private final EditText[] editTexts;
    /**
     * The order of these ids fixes each part's position in the stored string, so reordering them
     * changes how saved answers are read back.
     */
    private static final int[] FIELDS = { R.id.unitNo, R.id.lotNo, R.id.streetNo, R.id.street, R.id.city_row, R.id.postCode,
            R.id.state_row, R.id.country };
    /**
     * Set by any field edit and cleared after a save or after createView binds the fields; it
     * gates the save on focus loss.
     */
    private boolean textChanged;

    public AddressAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        values = new String[FIELDS.length];
        editTexts = new EditText[FIELDS.length];
        getSavedValues();
    }

    public void resetValue() {
        for (int i = 0; i < FIELDS.length; i++) {
            // Each setText fires that field's watcher, so values becomes all empty strings before
            // the empty answer is stored.
            editTexts[i].setText("");
        }
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        for (int i = 0; i < FIELDS.length; i++) {
            editTexts[i].setEnabled(false);
        }
    }

    @Override
    protected View createView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View parentView = inflater.inflate(R.layout.answer_address, null);

        TextView label = (TextView) parentView.findViewById(R.id.text);
        label.setText(formatAnswerText());

        for (int i = 0; i < FIELDS.length; i++) {
            editTexts[i] = (EditText) parentView.findViewById(FIELDS[i]);
            // Text is set before the watcher is attached, so filling in saved values does not mark
            // the answer as changed.
            editTexts[i].setText(values[i]);
            editTexts[i].addTextChangedListener(new InputTextWatcher(i));
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus && textChanged) {
                        saveValue();
                    }
                }
            });
        }
        setTextChanged(false);

        ImageView ivInfo = (ImageView) parentView.findViewById(R.id.ivInfo);
        Drawable iconInfoBlack = ContextCompat.getDrawable(context, R.drawable.info_button_black);
        ivInfo.setImageDrawable(iconInfoBlack);
        ivInfo.setOnClickListener(this);
        // The info icon shows only when guidance text is present and is not a single space.
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            ivInfo.setVisibility(View.VISIBLE);
        } else {
            ivInfo.setVisibility(View.GONE);
        }
        return parentView;
    }

    private void getSavedValues() {
        if (!answer.isAnswered()) {
            return;
        }

        String value = answer.getAnswerValue();

        // Tokens are trimmed. A stored value with fewer than eight parts leaves the remaining
        // slots null, and parts past the eighth are ignored; for example "A| B |C" fills the first
        // three slots with A, B and C and leaves five null.
        Iterator<String> tokens = Splitter.on('|').trimResults().split(value).iterator();
        int i = 0;
        while (i < FIELDS.length && tokens.hasNext()) {
            values[i++] = tokens.next();
        }
    }

    private void saveValue() {
        // All fields empty: store an empty answer instead of bare separators
        if (Joiner.on('|').useForNull("").join(values).equals("|||||||")) {
            saveValue("");
        } else {
            saveValue(Joiner.on('|').useForNull("").join(values));
        }

        setTextChanged(false);
    }

    private class InputTextWatcher implements TextWatcher {
        private final int index;

        public InputTextWatcher(int i) {
            this.index = i;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Updates only this field's slot; the joined answer is written later, on focus loss.
            values[index] = s.toString();
            setTextChanged(true);
        }
    }

    public void setTextChanged(boolean textChanged) {
        this.textChanged = textChanged;
    }

    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
