/*
 * Connects EditActionActivity.ViewHolder to the views of an inflated edit-action layout and later
 * releases them. The constructor looks up each view by resource id under the given source view and
 * stores it in a holder field: row containers, header labels, value widgets and action buttons.
 * unbind may be called only once and nulls the same fields, so the holder stops referencing the
 * views. The two methods have to stay in step, because a field bound in one but left out of the
 * other keeps its view referenced after unbind.
 */
package com.quaritra.compliance.android.gui.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

/**
 * Implements the Unbinder contract, so the owner can release the constructor's bindings by calling
 * unbind.
 */
public class EditActionActivity$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; afterwards null, which marks the bindings as cleared.
   */
  private EditActionActivity.ViewHolder target;

  /**
   * source must contain every id used below. The required lookups throw IllegalStateException when
   * an id is missing or the view is not of the requested class, and the quoted field name appears
   * in that message, so a layout edit that drops or retypes a view fails here at bind time rather
   * than later.
   */
  public EditActionActivity$ViewHolder_ViewBinding(EditActionActivity.ViewHolder target,
      View source) {
    this.target = target;

    // Root container of the screen, required to be a LinearLayout.
    target.root = Utils.findRequiredViewAsType(source, R.id.editActionRoot, "field 'root'", LinearLayout.class);
    // Bound with findRequiredView rather than the typed variant, so the field is a plain View and
    // no class check is made.
    target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
    // Row containers, each required to be a LinearLayout; changing one of these rows to another
    // container type in the layout would make this lookup throw.
    target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
    target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
    target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
    target.actionCategoryRow = Utils.findRequiredViewAsType(source, R.id.actionCategoryRow, "field 'actionCategoryRow'", LinearLayout.class);
    target.defaultActionRow = Utils.findRequiredViewAsType(source, R.id.defaultActionRow, "field 'defaultActionRow'", LinearLayout.class);
    target.actionTextRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'actionTextRow'", LinearLayout.class);
    target.actionPriorityRow = Utils.findRequiredViewAsType(source, R.id.actionPriorityRow, "field 'actionPriorityRow'", LinearLayout.class);
    target.responsibleRow = Utils.findRequiredViewAsType(source, R.id.responsibleRow, "field 'responsibleRow'", LinearLayout.class);
    target.statusRow = Utils.findRequiredViewAsType(source, R.id.statusRow, "field 'statusRow'", LinearLayout.class);
    target.dueDateRow = Utils.findRequiredViewAsType(source, R.id.dueDateRow, "field 'dueDateRow'", LinearLayout.class);
    target.actionValueRow = Utils.findRequiredViewAsType(source, R.id.actionValueRow, "field 'actionValueRow'", LinearLayout.class);
    target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
    target.attachmentRequiredRow = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredRow, "field 'attachmentRequiredRow'", LinearLayout.class);
    // Header labels, each required to be a TextView.
    target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
    target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
    target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
    target.actionTextHeader = Utils.findRequiredViewAsType(source, R.id.link, "field 'actionTextHeader'", TextView.class);
    target.actionCategoryHeader = Utils.findRequiredViewAsType(source, R.id.actionCategoryHeader, "field 'actionCategoryHeader'", TextView.class);
    target.defaultActionHeader = Utils.findRequiredViewAsType(source, R.id.defaultActionHeader, "field 'defaultActionHeader'", TextView.class);
    target.actionPriorityHeader = Utils.findRequiredViewAsType(source, R.id.actionPriorityHeader, "field 'actionPriorityHeader'", TextView.class);
    target.actionValueHeader = Utils.findRequiredViewAsType(source, R.id.actionValueHeader, "field 'actionValueHeader'", TextView.class);
    target.responsibleHeader = Utils.findRequiredViewAsType(source, R.id.responsibleHeader, "field 'responsibleHeader'", TextView.class);
    target.dueDateHeader = Utils.findRequiredViewAsType(source, R.id.dueDateHeader, "field 'dueDateHeader'", TextView.class);
    // Value views start here; most are read-only TextViews, while the action text and action value
    // further down are EditText so they accept typed input.
    target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
    target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
    target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
    // EditText, unlike the neighbouring value fields, so code reading it can get the user's edited
    // text.
    target.actionTextValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'actionTextValue'", EditText.class);
    target.actionCategoryValue = Utils.findRequiredViewAsType(source, R.id.actionCategoryValue, "field 'actionCategoryValue'", TextView.class);
    target.defaultActionValue = Utils.findRequiredViewAsType(source, R.id.defaultActionValue, "field 'defaultActionValue'", TextView.class);
    target.actionPriorityValue = Utils.findRequiredViewAsType(source, R.id.actionPriorityValue, "field 'actionPriorityValue'", TextView.class);
    target.responsibleValue = Utils.findRequiredViewAsType(source, R.id.responsibleValue, "field 'responsibleValue'", TextView.class);
    target.statusValue = Utils.findRequiredViewAsType(source, R.id.statusValue, "field 'statusValue'", TextView.class);
    // Progress is bound twice, as text here and as the SeekBar on the next line.
    target.actionProgressValue = Utils.findRequiredViewAsType(source, R.id.actionProgressValue, "field 'actionProgressValue'", TextView.class);
    target.actionProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.actionProgressSeekBar, "field 'actionProgressSeekBar'", SeekBar.class);
    target.dueDateValue = Utils.findRequiredViewAsType(source, R.id.dueDateValue, "field 'dueDateValue'", TextView.class);
    // Comment and attachment values are TextViews, paired with the ImageButtons bound further
    // down.
    target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
    target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
    target.actionValueValue = Utils.findRequiredViewAsType(source, R.id.actionValueValue, "field 'actionValueValue'", EditText.class);
    // CheckBox, so the attachment-required value is a checked state rather than text.
    target.attachmentRequiredValue = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredValue, "field 'attachmentRequiredValue'", CheckBox.class);
    // Buttons for comments and attachments, each required to be an ImageButton.
    target.commentsAction = Utils.findRequiredViewAsType(source, R.id.commentsAction, "field 'commentsAction'", ImageButton.class);
    target.attachmentsAction = Utils.findRequiredViewAsType(source, R.id.attachmentsAction, "field 'attachmentsAction'", ImageButton.class);
    // Progress indicator, required to be a ProgressBar.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.attachmentRequiredInfoButton = Utils.findRequiredViewAsType(source, R.id.attachmentRequiredInfoButton, "field 'attachmentRequiredInfoButton'", ImageButton.class);
  }

  /**
   * Releases every view reference taken in the constructor; calling it a second time throws.
   */
  @Override
  public void unbind() {
    // Local copy taken before the field is cleared, so the holder's fields can still be nulled
    // below.
    EditActionActivity.ViewHolder target = this.target;
    // A repeated call throws instead of silently doing nothing, which makes double unbinding
    // visible.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this binding drops its own reference to the holder even though the holder
    // may live on.
    this.target = null;

    // Each field set in the constructor is nulled here in the same order, so the holder no longer
    // keeps the discarded view hierarchy reachable.
    target.root = null;
    target.viewAllowEdit = null;
    target.groupRow = null;
    target.auditeeRow = null;
    target.auditeeTypeRow = null;
    target.actionCategoryRow = null;
    target.defaultActionRow = null;
    target.actionTextRow = null;
    target.actionPriorityRow = null;
    target.responsibleRow = null;
    target.statusRow = null;
    target.dueDateRow = null;
    target.actionValueRow = null;
    target.attachmentsRow = null;
    target.attachmentRequiredRow = null;
    // Header labels, cleared in the same sequence as they were bound.
    target.groupHeader = null;
    target.auditeeHeader = null;
    target.auditeeTypeHeader = null;
    target.actionTextHeader = null;
    target.actionCategoryHeader = null;
    target.defaultActionHeader = null;
    target.actionPriorityHeader = null;
    target.actionValueHeader = null;
    target.responsibleHeader = null;
    target.dueDateHeader = null;
    // Value views, including the EditText, SeekBar and CheckBox fields.
    target.groupValue = null;
    target.auditeeValue = null;
    target.auditeeTypeValue = null;
    target.actionTextValue = null;
    target.actionCategoryValue = null;
    target.defaultActionValue = null;
    target.actionPriorityValue = null;
    target.responsibleValue = null;
    target.statusValue = null;
    target.actionProgressValue = null;
    target.actionProgressSeekBar = null;
    target.dueDateValue = null;
    target.commentsValue = null;
    target.attachmentsValue = null;
    target.actionValueValue = null;
    target.attachmentRequiredValue = null;
    // Action buttons and the progress indicator, the last fields bound in the constructor.
    target.commentsAction = null;
    target.attachmentsAction = null;
    target.progressBar = null;
    target.attachmentRequiredInfoButton = null;
  }
}
