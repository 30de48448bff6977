/*
 * Records a yes/no answer with a CheckBox, storing CHECKED when the box is ticked and an empty
 * string otherwise. Each user toggle saves the value and then passes the new state to
 * FindingService and ActionService, which set the answer's default finding and action for the
 * audit taken from the bundle. createView restores the stored state or applies a default before
 * the change listener is attached. When guidance text exists, it also adds an info icon beside the
 * box.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.FindingService;
import com.google.common.base.Strings;

public class CheckBoxAnswerView extends AnswerView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private final CheckBox checkBox;
    /**
     * Stored answer value for a ticked box; an unticked box stores an empty string.
     */
    public static final String CHECKED = "Checked";
    /**
     * Passed to both services together with the answer id and the audit.
     */
    private AuditQuestion question;
    private Audit audit;

    public CheckBoxAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        checkBox = new CheckBox(context);
        this.question = question;
        this.audit = bundle.getAudit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveValue(isChecked ? CHECKED : "");
        setDefaultFindingAndAction(isChecked);
    }

    @Override
    public void resetValue() {
        // If the listener is attached and the box was ticked, this fires onCheckedChanged, which
        // saves an empty value and updates the default finding and action; an already unticked box
        // fires nothing.
        checkBox.setChecked(false);
    }

    @Override
    public void applyReadOnly() {
        checkBox.setEnabled(false);
    }

    @Override
    protected View createView() {
        LinearLayout checkBoxLayout = new LinearLayout(context);
        checkBoxLayout.setOrientation(LinearLayout.HORIZONTAL);


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Ten pixels on each side, as setMargins takes pixel values.
        layoutParams.setMargins(10, 0, 10, 0);


        checkBox.setText(formatAnswerText());
        // A stored answer ticks the box regardless of its text, and an answer never modified
        // (modifiedDateTime null) gets the default instead. Both happen before
        // setOnCheckedChangeListener, so restoring here neither saves a value nor calls the
        // services.
        if (answer.isAnswered()) {
            checkBox.setChecked(true);
        } else if (answer.modifiedDateTime == null) {
            setDefaultValue();
        }

        checkBox.setOnCheckedChangeListener(this);

        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            ImageView imageView = new ImageView(context);
            Drawable iconInfoBlack = ContextCompat.getDrawable(context, R.drawable.info_button_black);
            imageView.setImageDrawable(iconInfoBlack);

            checkBoxLayout.addView(checkBox, layoutParams);
            checkBoxLayout.addView(imageView, layoutParams);
            imageView.setOnClickListener(this);

            return checkBoxLayout;
        } else {
            return checkBox;
        }
    }

    @Override
    public void setDefaultValue() {
        // Applies only when the question or its section is editable; any non-empty defaultValue
        // ticks the box.
        if (answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable())
            if (!Strings.isNullOrEmpty(answer.defaultValue)) {
                checkBox.setChecked(true);
            }
    }

    private void setDefaultFindingAndAction(boolean isChecked) {
        FindingService.setAnswerDefaultFinding(isChecked, question, answer.answerId, audit);
        ActionService.setAnswerDefaultAction(isChecked, question, answer.answerId,audit);
    }

    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
