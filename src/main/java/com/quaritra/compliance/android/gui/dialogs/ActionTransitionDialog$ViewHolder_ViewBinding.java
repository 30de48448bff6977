/*
 * Connects the transition dialog's ViewHolder to its inflated layout. The constructor looks up
 * each row and value view by resource id and stores it in the matching public field of the holder,
 * and unbind() sets those fields back to null. The binding keeps a reference to the holder between
 * the two calls, and unbind() may run only once.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

/**
 * Implements Butterknife's Unbinder so the view references can be released through that interface.
 */
public class ActionTransitionDialog$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields get filled. It is reset to null by unbind(), which also serves as the
   * marker that unbinding has already happened.
   */
  private ActionTransitionDialog.ViewHolder target;

  /**
   * Every lookup is required: Utils.findRequiredViewAsType throws if the id is absent from source
   * or the view is not of the given class, and the quoted field name goes into that error message.
   * The layout must therefore contain all twenty-one ids below.
   */
  public ActionTransitionDialog$ViewHolder_ViewBinding(ActionTransitionDialog.ViewHolder target,
      View source) {
    this.target = target;

    target.root = Utils.findRequiredViewAsType(source, R.id.actionTransitionDialogRoot, "field 'root'", LinearLayout.class);
    target.approvedDateRow = Utils.findRequiredViewAsType(source, R.id.approvedDateRow, "field 'approvedDateRow'", LinearLayout.class);
    target.verifiedDateRow = Utils.findRequiredViewAsType(source, R.id.verifiedDateRow, "field 'verifiedDateRow'", LinearLayout.class);
    target.completedDateRow = Utils.findRequiredViewAsType(source, R.id.completedDateRow, "field 'completedDateRow'", LinearLayout.class);
    // Field and id names differ here: descriptionRow is bound to actionTextRow, just as commentRow
    // is bound to commentsRow and attachmentTitle to attachmentsTitle below.
    target.descriptionRow = Utils.findRequiredViewAsType(source, R.id.actionTextRow, "field 'descriptionRow'", LinearLayout.class);
    target.responsibleRow = Utils.findRequiredViewAsType(source, R.id.responsibleRow, "field 'responsibleRow'", LinearLayout.class);
    target.dueDateRow = Utils.findRequiredViewAsType(source, R.id.dueDateRow, "field 'dueDateRow'", LinearLayout.class);
    target.attachmentsRow = Utils.findRequiredViewAsType(source, R.id.attachmentsRow, "field 'attachmentsRow'", LinearLayout.class);
    target.commentRow = Utils.findRequiredViewAsType(source, R.id.commentsRow, "field 'commentRow'", LinearLayout.class);
    target.progressRow = Utils.findRequiredViewAsType(source, R.id.progressRow, "field 'progressRow'", LinearLayout.class);
    target.approvedDateValue = Utils.findRequiredViewAsType(source, R.id.approvedDateValue, "field 'approvedDateValue'", TextView.class);
    target.verifiedDateValue = Utils.findRequiredViewAsType(source, R.id.verifiedDateValue, "field 'verifiedDateValue'", TextView.class);
    target.completedDateValue = Utils.findRequiredViewAsType(source, R.id.completedDateValue, "field 'completedDateValue'", TextView.class);
    target.responsibleValue = Utils.findRequiredViewAsType(source, R.id.responsibleValue, "field 'responsibleValue'", TextView.class);
    target.dueDateValue = Utils.findRequiredViewAsType(source, R.id.dueDateValue, "field 'dueDateValue'", TextView.class);
    target.attachmentTitle = Utils.findRequiredViewAsType(source, R.id.attachmentsTitle, "field 'attachmentTitle'", TextView.class);
    target.attachmentsValue = Utils.findRequiredViewAsType(source, R.id.attachmentsValue, "field 'attachmentsValue'", TextView.class);
    target.commentTitle = Utils.findRequiredViewAsType(source, R.id.commentsTitle, "field 'commentTitle'", TextView.class);
    target.commentsValue = Utils.findRequiredViewAsType(source, R.id.commentsValue, "field 'commentsValue'", TextView.class);
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progressValue, "field 'progressValue'", TextView.class);
    // The action text is the only editable view; every other binding is a LinearLayout row or a
    // TextView value.
    target.actionTextValue = Utils.findRequiredViewAsType(source, R.id.actionTextValue, "field 'actionTextValue'", EditText.class);
  }

  @Override
  public void unbind() {
    ActionTransitionDialog.ViewHolder target = this.target;
    // The null check makes a second unbind() fail at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is cleared before the fields, which are then nulled through the local
    // copy, so the binding no longer holds the holder.
    this.target = null;

    target.root = null;
    target.approvedDateRow = null;
    target.verifiedDateRow = null;
    target.completedDateRow = null;
    target.descriptionRow = null;
    target.responsibleRow = null;
    target.dueDateRow = null;
    target.attachmentsRow = null;
    target.commentRow = null;
    target.progressRow = null;
    target.approvedDateValue = null;
    target.verifiedDateValue = null;
    target.completedDateValue = null;
    target.responsibleValue = null;
    target.dueDateValue = null;
    target.attachmentTitle = null;
    target.attachmentsValue = null;
    target.commentTitle = null;
    target.commentsValue = null;
    target.progressValue = null;
    target.actionTextValue = null;
  }
}
