/*
 * Binds the five TextView fields of CompetenceDialog.ViewHolder to their ids in an inflated view,
 * and unbind clears them again.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class CompetenceDialog$ViewHolder_ViewBinding implements Unbinder {
  private CompetenceDialog.ViewHolder target;

  /**
   * findRequiredViewAsType looks up each id in source and casts it to TextView. The string names
   * the field for the error raised when a view is missing.
   */
  public CompetenceDialog$ViewHolder_ViewBinding(CompetenceDialog.ViewHolder target, View source) {
    this.target = target;

    target.textCompetence = Utils.findRequiredViewAsType(source, R.id.competence, "field 'textCompetence'", TextView.class);
    target.textUser = Utils.findRequiredViewAsType(source, R.id.user, "field 'textUser'", TextView.class);
    target.textFDate = Utils.findRequiredViewAsType(source, R.id.fDate, "field 'textFDate'", TextView.class);
    target.textTDate = Utils.findRequiredViewAsType(source, R.id.tDate, "field 'textTDate'", TextView.class);
    target.textInTraning = Utils.findRequiredViewAsType(source, R.id.inTraining, "field 'textInTraning'", TextView.class);
  }

  /**
   * A second unbind throws because target is cleared on the first one. Clearing the fields drops
   * the holder's references to the views.
   */
  @Override
  public void unbind() {
    CompetenceDialog.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textCompetence = null;
    target.textUser = null;
    target.textFDate = null;
    target.textTDate = null;
    target.textInTraning = null;
  }
}
