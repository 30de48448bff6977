/*
 * Answer view whose value is picked from a multi-level dropdown. A read-only text field opens a
 * filterable dialog backed by an adapter built from the answer, and the picked item's text is
 * shown and saved. createView builds a vertical layout with a heading above the field; when
 * guidance text exists, the heading gets an info icon that shows that text in a dialog. A saved
 * answer is shown by parsing the answer's advanced settings into dropdown entries and finding the
 * entry whose text matches.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.adapters.MultiLevelDropDownAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.FilterDialog;
import com.quaritra.compliance.android.json.entities.MultiLevelDropDown;
import com.quaritra.compliance.android.parsers.MultiLevelDropDownParser;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.List;

public class MultiLevelDropDownAnswerView extends AnswerView implements View.OnClickListener {

    /**
     * Built once in initValues and handed to every FilterDialog opened from the text field.
     */
    private MultiLevelDropDownAdapter multiLevelDropDownAdapter;
    private final TextView textViewMainHeading;
    private final EditText editTextMultiLevelDropDown;

    public MultiLevelDropDownAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        textViewMainHeading = new TextView(context);
        editTextMultiLevelDropDown = new EditText(context);
        // A non-focusable field never takes keyboard input, so clicks are the only way in, and
        // they open the filter dialog set up in initListeners.
        editTextMultiLevelDropDown.setFocusable(false);
        editTextMultiLevelDropDown.setClickable(true);
        // The adapter is created here so that it already exists when the field's click listener,
        // attached in createView, reads it.
        initValues();
    }

    private void initValues() {
        DataBundle dataBundle = new DataBundle();
        multiLevelDropDownAdapter = new MultiLevelDropDownAdapter(context, dataBundle, answer);
        multiLevelDropDownAdapter.update();
        multiLevelDropDownAdapter.setResourceId(android.R.layout.simple_list_item_1);
    }

    public void resetValue() {
        // Clears both the visible text and the stored answer value.
        editTextMultiLevelDropDown.setText(null);
        saveValue(null);
    }

    public void applyReadOnly() {
        editTextMultiLevelDropDown.setEnabled(false);
    }

    @Override
    protected View createView() {

        LinearLayout parent = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParamsParentWrapContent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.setLayoutParams(layoutParamsParentWrapContent);
        parent.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParamsMatchWrapContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This top margin of 20 pixels is shared by the heading (or the heading row) and the text
        // field.
        layoutParamsMatchWrapContent.setMargins(0, 20, 0, 0);

        textViewMainHeading.setText(answer.answerText);
        initListeners();
        initViewValues();

        LinearLayout horizontalRow = new LinearLayout(context);
        horizontalRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParamsInnerWrapWrapContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsInnerWrapWrapContent.gravity = Gravity.CENTER_VERTICAL;
        layoutParamsInnerWrapWrapContent.setMargins(0, 0, 10, 0);

        // Guidance that is a single space is treated as absent, so no info icon is added.
        if (Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" ")) {
            textViewMainHeading.setLayoutParams(layoutParamsMatchWrapContent);
            parent.addView(textViewMainHeading);
        } else {
            ImageView infoButton = new ImageView(context);
            infoButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            horizontalRow.addView(infoButton, layoutParamsInnerWrapWrapContent);
            horizontalRow.addView(textViewMainHeading, layoutParamsInnerWrapWrapContent);
            // The icon uses this view's onClick, which shows answer.guidanceInfo.
            infoButton.setOnClickListener(this);
            horizontalRow.setLayoutParams(layoutParamsMatchWrapContent);
            parent.addView(horizontalRow);
        }

        editTextMultiLevelDropDown.setLayoutParams(layoutParamsMatchWrapContent);
        parent.addView(editTextMultiLevelDropDown);
        return parent;
    }

    private void initViewValues() {
        if (answer.isAnswered()) {
            // The settings are parsed again on each createView. Because getItemNumberByContent
            // falls back to 0, an answer text that matches no entry shows the first entry.
            List<MultiLevelDropDown> multiLevelDropDownList = MultiLevelDropDownParser.parse(answer.advancedSettings);
            int itemNumberByContent = getItemNumberByContent(answer.getAnswerValue(), multiLevelDropDownList);
            editTextMultiLevelDropDown.setText(multiLevelDropDownList.get(itemNumberByContent).toString());
        }
    }

    private void initListeners() {
        // Each tap opens a new FilterDialog, and the cast requires the context to be a
        // FragmentActivity. Picking a row reads the adapter item at that position and stores its
        // text as the answer.
        editTextMultiLevelDropDown.setOnClickListener(view -> FilterDialog.show((FragmentActivity) context, multiLevelDropDownAdapter, (parent, view1, position, id) -> {
            MultiLevelDropDown updatedMultiLevelDropDown = (MultiLevelDropDown) multiLevelDropDownAdapter.getItem(position);
            editTextMultiLevelDropDown.setText(updatedMultiLevelDropDown.text);
            saveValue(updatedMultiLevelDropDown.text);
        }));
    }

    /**
     * Returns the first exact, case-sensitive match on text, or 0 when nothing matches.
     */
    private int getItemNumberByContent(String text, List<MultiLevelDropDown> multiLevelDropDownList) {
        for (int i = 0; i < multiLevelDropDownList.size(); i++) {
            if (multiLevelDropDownList.get(i).text.equals(text)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Only the info icon is wired to this listener. It shows the guidance text under the
     * syncScreenInfo string as the title.
     */
    public void onClick(View view) {
        final AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
