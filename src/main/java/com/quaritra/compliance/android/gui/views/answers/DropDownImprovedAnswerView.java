/*
 * Presents a choice list in a dialog-mode Spinner and stores the value of the selected item as the
 * answer. createView builds a label row, optionally with an info icon, and fills the spinner from
 * items parsed out of the answer's advancedSettings JSON. It then attaches a listener that saves
 * each reported selection and selects the item matching a stored answer. improvedItemsList and
 * spinnerItem exist only after createView, so getItemIndexByContent, resetValue, applyReadOnly and
 * setDefaultValue depend on getView having run.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.adapters.DropDownImprovedAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.json.entities.DropDownImprovedItems;
import com.quaritra.compliance.android.json.entities.ItemSubItemModel;
import com.quaritra.compliance.android.json.mappers.DropDownImprovedListMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.List;

public class DropDownImprovedAnswerView extends AnswerView implements View.OnClickListener {
    /**
     * Created in createView and null until then.
     */
    private Spinner spinnerItem;
    /**
     * Items shown by the spinner in adapter order, so a list index is also a spinner position.
     */
    private List<DropDownImprovedItems> improvedItemsList;

    public DropDownImprovedAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {
        LinearLayout managerLayout = new LinearLayout(context);
        managerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        managerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Twenty pixels of top margin; the same params are reused for the label row and the
        // spinner.
        params.setMargins(0, 20, 0, 0);

        TextView text = new TextView(context);
        spinnerItem = new Spinner(context, Spinner.MODE_DIALOG);
        spinnerItem.setLayoutParams(params);
        // Uses the raw answerText rather than formatAnswerText.
        text.setText(answer.answerText);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, 10, 0);

        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            ImageView imageView = new ImageView(context);
            Drawable iconInfoBlack = ContextCompat.getDrawable(context, R.drawable.info_button_black);
            imageView.setImageDrawable(iconInfoBlack);

            // The icon is added first, so it sits to the left of the label.
            textLayout.addView(imageView, layoutParams);
            textLayout.addView(text, layoutParams);
            imageView.setOnClickListener(this);
            textLayout.setLayoutParams(params);
            managerLayout.addView(textLayout);
        } else {
            text.setLayoutParams(params);
            managerLayout.addView(text);
        }

        managerLayout.addView(spinnerItem);
        // initValues must come before the lookup below, which searches improvedItemsList.
        initValues();
        initListeners();

        // A stored value with no matching item selects the first item.
        if (answer.isAnswered()) {
            int index = getItemIndexByContent(answer.getAnswerValue());
            spinnerItem.setSelection(index);
        }

        return managerLayout;
    }

    private void initValues() {
        // advancedSettings carries the item definitions as JSON; DropDownImprovedListMapper turns
        // them into the list the adapter shows.
        ItemSubItemModel dropDownImprovedSub = new Gson().fromJson(answer.advancedSettings, ItemSubItemModel.class);
        DropDownImprovedListMapper dropDownImprovedListMapper = new DropDownImprovedListMapper(dropDownImprovedSub);
        improvedItemsList = dropDownImprovedListMapper.getItemsList();
        DropDownImprovedAdapter adapter = new DropDownImprovedAdapter(context, improvedItemsList);
        spinnerItem.setAdapter(adapter);
    }

    private void initListeners() {
        this.spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the item through the adapter, so position indexes improvedItemsList.
                DropDownImprovedItems dropDownImprovedItem = (DropDownImprovedItems) adapterView.getAdapter().getItem(position);
                saveValue(dropDownImprovedItem.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Linear search that returns the first item whose value equals content, or 0 when none does.
     * For example, item values A, B, C give 1 for "B" and 0 for both "A" and "Z", so an unknown
     * value cannot be told apart from the first item.
     */
    private int getItemIndexByContent(String content) {
        for (int i = 0; i < improvedItemsList.size(); i++) {
            if (improvedItemsList.get(i).getValue().equals(content)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void resetValue() {
        // Moves the spinner back to the first item and stores an empty answer, since saveValue
        // turns null into an empty string.
        spinnerItem.setSelection(0);
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        this.spinnerItem.setEnabled(false);
    }

    @Override
    public void setDefaultValue() {
        DefaultValue defaultValueObject = null;
        // The default is parsed only when the question or its section is editable; defaultValue
        // holds JSON whose AdditionalInfo names the item value to select.
        if (answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable())
            defaultValueObject = new Gson().fromJson(answer.defaultValue, DefaultValue.class);

        // With no parsed default or an empty AdditionalInfo, the selection stays as it is; an
        // AdditionalInfo with no matching item selects the first item.
        if (defaultValueObject != null && !Strings.isNullOrEmpty(defaultValueObject.AdditionalInfo)) {
            int index = getItemIndexByContent(defaultValueObject.AdditionalInfo);
            spinnerItem.setSelection(index);
        }
    }

    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
