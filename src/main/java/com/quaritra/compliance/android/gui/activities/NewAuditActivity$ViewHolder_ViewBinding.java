package com.quaritra.compliance.android.gui.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

/**
 * Written by hand in the form of the ButterKnife processor's output (the build runs no annotation
 * processor): binds the ViewHolder fields to views under the given source view, and unbind
 * releases them again.
 */
public class NewAuditActivity$ViewHolder_ViewBinding implements Unbinder {
  private NewAuditActivity.ViewHolder target;

  /**
   * Every id must exist under source. Utils throws IllegalStateException naming the field if a
   * view is missing or has the wrong type.
   */
  public NewAuditActivity$ViewHolder_ViewBinding(NewAuditActivity.ViewHolder target, View source) {
    this.target = target;

    target.partyInvolvedRow = Utils.findRequiredViewAsType(source, R.id.partiesInvolvedRow, "field 'partyInvolvedRow'", LinearLayout.class);
    target.emailToRow = Utils.findRequiredViewAsType(source, R.id.emailToRow, "field 'emailToRow'", LinearLayout.class);
    target.partyInvolvedValue = Utils.findRequiredViewAsType(source, R.id.partiesInvolvedValue, "field 'partyInvolvedValue'", TextView.class);
    target.emailToValue = Utils.findRequiredViewAsType(source, R.id.emailToValue, "field 'emailToValue'", TextView.class);
    target.groupRow = Utils.findRequiredViewAsType(source, R.id.groupRow, "field 'groupRow'", LinearLayout.class);
    target.auditeeTypeRow = Utils.findRequiredViewAsType(source, R.id.auditeeTypeRow, "field 'auditeeTypeRow'", LinearLayout.class);
    target.auditeeRow = Utils.findRequiredViewAsType(source, R.id.auditeeRow, "field 'auditeeRow'", LinearLayout.class);
    target.qTemplateRow = Utils.findRequiredViewAsType(source, R.id.qTemplateRow, "field 'qTemplateRow'", LinearLayout.class);
    target.eventDate = Utils.findRequiredViewAsType(source, R.id.eventDate, "field 'eventDate'", TextView.class);
    target.eventDateRow = Utils.findRequiredViewAsType(source, R.id.eventDateRow, "field 'eventDateRow'", LinearLayout.class);
    target.eventStartDateRow = Utils.findRequiredViewAsType(source, R.id.eventStartDateRow, "field 'eventStartDateRow'", LinearLayout.class);
    target.eventDueDate = Utils.findRequiredViewAsType(source, R.id.eventDueDate, "field 'eventDueDate'", TextView.class);
    target.eventDueDateRow = Utils.findRequiredViewAsType(source, R.id.eventDueDateRow, "field 'eventDueDateRow'", LinearLayout.class);
    target.titleRow = Utils.findRequiredViewAsType(source, R.id.titleRow, "field 'titleRow'", LinearLayout.class);
    target.additionalInfoRow = Utils.findRequiredViewAsType(source, R.id.additionalInfoRow, "field 'additionalInfoRow'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.newAuditWrapper, "field 'root'", ViewGroup.class);
    target.groupHeader = Utils.findRequiredViewAsType(source, R.id.groupHeader, "field 'groupHeader'", TextView.class);
    target.groupValue = Utils.findRequiredViewAsType(source, R.id.groupValue, "field 'groupValue'", TextView.class);
    target.auditeeTypeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeTypeHeader, "field 'auditeeTypeHeader'", TextView.class);
    target.auditeeTypeValue = Utils.findRequiredViewAsType(source, R.id.auditeeTypeValue, "field 'auditeeTypeValue'", TextView.class);
    target.auditeeHeader = Utils.findRequiredViewAsType(source, R.id.auditeeHeader, "field 'auditeeHeader'", TextView.class);
    target.auditeeValue = Utils.findRequiredViewAsType(source, R.id.auditeeValue, "field 'auditeeValue'", TextView.class);
    target.qTemplateHeader = Utils.findRequiredViewAsType(source, R.id.qTemplateHeader, "field 'qTemplateHeader'", TextView.class);
    target.qTemplateValue = Utils.findRequiredViewAsType(source, R.id.qTemplateValue, "field 'qTemplateValue'", TextView.class);
    target.titleHeader = Utils.findRequiredViewAsType(source, R.id.titleHeader, "field 'titleHeader'", TextView.class);
    target.titleValue = Utils.findRequiredViewAsType(source, R.id.titleValue, "field 'titleValue'", EditText.class);
    target.eventDateValue = Utils.findRequiredViewAsType(source, R.id.eventDateValue, "field 'eventDateValue'", TextView.class);
    target.eventStartDateValue = Utils.findRequiredViewAsType(source, R.id.eventStartDateValue, "field 'eventStartDateValue'", TextView.class);
    target.eventDueDateValue = Utils.findRequiredViewAsType(source, R.id.eventDueDateValue, "field 'eventDueDateValue'", TextView.class);
    target.eventDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventDateTimeValue, "field 'eventDateTimeValue'", TextView.class);
    target.eventStartDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventStartDateTimeValue, "field 'eventStartDateTimeValue'", TextView.class);
    target.eventDueDateTimeValue = Utils.findRequiredViewAsType(source, R.id.eventDueDateTimeValue, "field 'eventDueDateTimeValue'", TextView.class);
    target.additionalInfoValue = Utils.findRequiredViewAsType(source, R.id.additionalInfoValue, "field 'additionalInfoValue'", TextView.class);
    target.categoryTypeRow = Utils.findRequiredViewAsType(source, R.id.categoryTypeRow, "field 'categoryTypeRow'", LinearLayout.class);
    target.categoryTypeHeader = Utils.findRequiredViewAsType(source, R.id.categoryTypeHeader, "field 'categoryTypeHeader'", TextView.class);
    target.categoryTypeValue = Utils.findRequiredViewAsType(source, R.id.categoryTypeValue, "field 'categoryTypeValue'", TextView.class);
    target.gps = Utils.findRequiredViewAsType(source, R.id.gps, "field 'gps'", Switch.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    NewAuditActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.partyInvolvedRow = null;
    target.emailToRow = null;
    target.partyInvolvedValue = null;
    target.emailToValue = null;
    target.groupRow = null;
    target.auditeeTypeRow = null;
    target.auditeeRow = null;
    target.qTemplateRow = null;
    target.eventDate = null;
    target.eventDateRow = null;
    target.eventStartDateRow = null;
    target.eventDueDate = null;
    target.eventDueDateRow = null;
    target.titleRow = null;
    target.additionalInfoRow = null;
    target.root = null;
    target.groupHeader = null;
    target.groupValue = null;
    target.auditeeTypeHeader = null;
    target.auditeeTypeValue = null;
    target.auditeeHeader = null;
    target.auditeeValue = null;
    target.qTemplateHeader = null;
    target.qTemplateValue = null;
    target.titleHeader = null;
    target.titleValue = null;
    target.eventDateValue = null;
    target.eventStartDateValue = null;
    target.eventDueDateValue = null;
    target.eventDateTimeValue = null;
    target.eventStartDateTimeValue = null;
    target.eventDueDateTimeValue = null;
    target.additionalInfoValue = null;
    target.categoryTypeRow = null;
    target.categoryTypeHeader = null;
    target.categoryTypeValue = null;
    target.gps = null;
    target.progressBar = null;
  }
}
