/*
 * Binds each view of the edit-finding layout to the matching public field of
 * EditFindingFragment.ViewHolder and later releases those references. The constructor looks up
 * every view by resource id in the inflated root and checks its type before assigning it, so a
 * layout change must keep these ids and widget classes in step with the holder's fields. unbind()
 * nulls every field once and then refuses to run again. The holder's own constructor creates this
 * binding through ButterKnife.bind, so the lookups happen as soon as a ViewHolder is built from
 * the root view.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

/**
 * Holds the one holder it filled so unbind() can clear exactly those fields.
 */
public class EditFindingFragment$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until the first unbind(); null afterwards marks the bindings as
     * cleared.
     */
    private EditFindingFragment.ViewHolder target;

    /**
     * The source must be the inflated fragment_edit_finding root, since ButterKnife's required
     * lookups throw an IllegalStateException when an id is absent and fail when the view has a
     * different class. Fields are filled in a fixed order, but none depends on another, so the
     * order carries no meaning.
     */
    public EditFindingFragment$ViewHolder_ViewBinding(EditFindingFragment.ViewHolder target, View source) {
        this.target = target;

        // The root LinearLayout is what the fragment later passes to its custom-field inflater as
        // the container for extra field views.
        target.root = Utils.findRequiredViewAsType(source, R.id.editFindingRoot, "field 'root'", LinearLayout.class);
        // Looked up without a type check because the fragment only toggles its visibility and
        // click handling, which any View supports.
        target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
        target.jobstepRow = Utils.findRequiredViewAsType(source, R.id.jobstepRow, "field 'jobstepRow'", LinearLayout.class);
        target.jobstepHeader = Utils.findRequiredViewAsType(source, R.id.jobstepHeader, "field 'jobstepHeader'", TextView.class);
        // The job step value is an EditText because the fragment fills it with the stored job step
        // and enables or disables it.
        target.jobstepValue = Utils.findRequiredViewAsType(source, R.id.jobstepValue, "field 'jobstepValue'", EditText.class);
        target.categoryRow = Utils.findRequiredViewAsType(source, R.id.categoryRow, "field 'categoryRow'", LinearLayout.class);
        target.categoryHeader = Utils.findRequiredViewAsType(source, R.id.categoryHeader, "field 'categoryHeader'", TextView.class);
        // Category, template and status values are Spinners because the fragment attaches adapters
        // and selection listeners to them.
        target.categoryValue = Utils.findRequiredViewAsType(source, R.id.categoryValue, "field 'categoryValue'", Spinner.class);
        target.templateFindingRow = Utils.findRequiredViewAsType(source, R.id.templateFindingRow, "field 'templateFindingRow'", LinearLayout.class);
        target.templateFindingHeader = Utils.findRequiredViewAsType(source, R.id.templateFindingHeader, "field 'templateFindingHeader'", TextView.class);
        target.templateFindingValue = Utils.findRequiredViewAsType(source, R.id.templateFindingValue, "field 'templateFindingValue'", Spinner.class);
        // The description row and value are bound to the actionText ids rather than ids named
        // after the description, so renaming those layout ids breaks both lookups.
        target.descriptionRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'descriptionRow'", LinearLayout.class);
        // Only the description header uses a description id; the row and value use the actionText
        // ids.
        target.descriptionHeader = Utils.findRequiredViewAsType(source, R.id.descriptionHeader, "field 'descriptionHeader'", TextView.class);
        target.descriptionValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'descriptionValue'", EditText.class);
        target.intrinsicRiskRow = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskRow, "field 'intrinsicRiskRow'", LinearLayout.class);
        target.intrinsicRiskHeader = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskHeader, "field 'intrinsicRiskHeader'", TextView.class);
        // Each risk value is a Button because the fragment opens the risk matrix from its click
        // and writes the chosen level as its label.
        target.intrinsicRiskValue = Utils.findRequiredViewAsType(source, R.id.intrinsicRiskValue, "field 'intrinsicRiskValue'", Button.class);
        target.targetRiskRow = Utils.findRequiredViewAsType(source, R.id.targetRiskRow, "field 'targetRiskRow'", LinearLayout.class);
        target.targetRiskHeader = Utils.findRequiredViewAsType(source, R.id.targetRiskHeader, "field 'targetRiskHeader'", TextView.class);
        target.targetRiskValue = Utils.findRequiredViewAsType(source, R.id.targetRiskValue, "field 'targetRiskValue'", Button.class);
        target.residualRiskRow = Utils.findRequiredViewAsType(source, R.id.residualRiskRow, "field 'residualRiskRow'", LinearLayout.class);
        target.residualRiskHeader = Utils.findRequiredViewAsType(source, R.id.residualRiskHeader, "field 'residualRiskHeader'", TextView.class);
        target.residualRiskValue = Utils.findRequiredViewAsType(source, R.id.residualRiskValue, "field 'residualRiskValue'", Button.class);
        target.assessedDateRow = Utils.findRequiredViewAsType(source, R.id.assessedDateRow, "field 'assessedDateRow'", LinearLayout.class);
        target.assessedDateValue = Utils.findRequiredViewAsType(source, R.id.assessedDateValue, "field 'assessedDateValue'", TextView.class);
        target.statusRow = Utils.findRequiredViewAsType(source, R.id.statusRow, "field 'statusRow'", LinearLayout.class);
        target.statusValue = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusValue'", Spinner.class);
        target.confidentialRow = Utils.findRequiredViewAsType(source, R.id.confidentialRow, "field 'confidentialRow'", LinearLayout.class);
        target.confidentialHeader = Utils.findRequiredViewAsType(source, R.id.confidentialHeader, "field 'confidentialHeader'", TextView.class);
        // A CheckBox, so the fragment can listen for checked changes to show or hide the
        // confidential users button.
        target.confidentialSwitch = Utils.findRequiredViewAsType(source, R.id.confidentialSwitch, "field 'confidentialSwitch'", CheckBox.class);
        target.confidentialUserButton = Utils.findRequiredViewAsType(source, R.id.confidentialUserButton, "field 'confidentialUserButton'", Button.class);
        target.commentsRow = Utils.findRequiredViewAsType(source, R.id.commentsRow, "field 'commentsRow'", LinearLayout.class);
        target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
        // Comments and attachments buttons are ImageButtons that open their own screens for a
        // result.
        target.commentsButton = Utils.findRequiredViewAsType(source, R.id.commentsButton, "field 'commentsButton'", ImageButton.class);
        target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
        target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
        // Group, auditee and auditee type values are plain TextViews filled from the current
        // selections rather than edited directly.
        target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
        target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
        target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
        target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
        target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
        target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
        target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
        target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
        target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
        // This is the last lookup; all the holder's fields are set once the constructor returns.
        target.attachmentsButton = Utils.findRequiredViewAsType(source, R.id.attachmentsButton, "field 'attachmentsButton'", ImageButton.class);
    }

    /**
     * Must run at most once per binding; after it the holder's view fields are all null and any
     * later use of them throws a NullPointerException.
     */
    @Override
    public void unbind() {
        EditFindingFragment.ViewHolder target = this.target;
        // A second call finds target already null and throws, which surfaces double-unbind
        // mistakes instead of ignoring them.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so the binding no longer refers to the holder even if a later
        // statement failed.
        this.target = null;

        // Nulling every view lets the holder outlive the view hierarchy without keeping it
        // reachable.
        target.root = null;
        target.viewAllowEdit = null;
        target.jobstepRow = null;
        target.jobstepHeader = null;
        target.jobstepValue = null;
        target.categoryRow = null;
        target.categoryHeader = null;
        target.categoryValue = null;
        target.templateFindingRow = null;
        target.templateFindingHeader = null;
        target.templateFindingValue = null;
        target.descriptionRow = null;
        target.descriptionHeader = null;
        target.descriptionValue = null;
        target.intrinsicRiskRow = null;
        target.intrinsicRiskHeader = null;
        target.intrinsicRiskValue = null;
        target.targetRiskRow = null;
        target.targetRiskHeader = null;
        target.targetRiskValue = null;
        target.residualRiskRow = null;
        target.residualRiskHeader = null;
        target.residualRiskValue = null;
        target.assessedDateRow = null;
        target.assessedDateValue = null;
        target.statusRow = null;
        target.statusValue = null;
        target.confidentialRow = null;
        target.confidentialHeader = null;
        target.confidentialSwitch = null;
        target.confidentialUserButton = null;
        target.commentsRow = null;
        target.commentsValue = null;
        target.commentsButton = null;
        target.groupRow = null;
        target.groupHeader = null;
        target.groupValue = null;
        target.auditeeRow = null;
        target.auditeeHeader = null;
        target.auditeeValue = null;
        target.auditeeTypeRow = null;
        target.auditeeTypeHeader = null;
        target.auditeeTypeValue = null;
        target.attachmentsRow = null;
        target.attachmentsValue = null;
        // The list of nulled fields mirrors the constructor's lookups, so a field added there must
        // also be cleared here.
        target.attachmentsButton = null;
    }
}
