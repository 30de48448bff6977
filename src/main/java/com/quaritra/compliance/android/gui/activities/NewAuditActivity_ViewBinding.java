package com.quaritra.compliance.android.gui.activities;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

/**
 * Written by hand in the form of the ButterKnife processor's output (the build runs no annotation
 * processor): wires the activity's click handlers and the GPS switch listener; unbind() removes
 * them again.
 */
public class NewAuditActivity_ViewBinding implements Unbinder {
  private NewAuditActivity target;

  private View viewEmailToRow;
  private View viewEventDueDateValue;
  private View viewEventStartDateValue;
  private View viewEventDateValue;
  private View viewEventDueDateTimeValue;
  private View viewEventDateTimeValue;
  private View viewEventStartDateTimeValue;
  private View viewGps;

  public NewAuditActivity_ViewBinding(final NewAuditActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.emailToRow, "method 'onEmailToClick'");
    viewEmailToRow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEmailToClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventDueDateValue, "method 'onDueDateClick'");
    viewEventDueDateValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDueDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventStartDateValue, "method 'onStartDateClick'");
    viewEventStartDateValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventDateValue, "method 'onEventDateClick'");
    viewEventDateValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventDueDateTimeValue, "method 'onDueDateTimeClick'");
    viewEventDueDateTimeValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDueDateTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventDateTimeValue, "method 'onEventDateTimeClick'");
    viewEventDateTimeValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEventDateTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.eventStartDateTimeValue, "method 'onStartDateTimeClick'");
    viewEventStartDateTimeValue = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateTimeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.gps, "method 'setOnCheckedChangedGPSListener'");
    viewGps = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.setOnCheckedChangedGPSListener(p1);
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    viewEmailToRow.setOnClickListener(null);
    viewEmailToRow = null;
    viewEventDueDateValue.setOnClickListener(null);
    viewEventDueDateValue = null;
    viewEventStartDateValue.setOnClickListener(null);
    viewEventStartDateValue = null;
    viewEventDateValue.setOnClickListener(null);
    viewEventDateValue = null;
    viewEventDueDateTimeValue.setOnClickListener(null);
    viewEventDueDateTimeValue = null;
    viewEventDateTimeValue.setOnClickListener(null);
    viewEventDateTimeValue = null;
    viewEventStartDateTimeValue.setOnClickListener(null);
    viewEventStartDateTimeValue = null;
    ((CompoundButton) viewGps).setOnCheckedChangeListener(null);
    viewGps = null;
  }
}
