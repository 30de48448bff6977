/*
 * Connects the three view fields of AuditeesFragment.ViewHolder to views inside a layout, and
 * clears them again on unbind. The constructor looks up each view by id with
 * Utils.findRequiredViewAsType, which throws when a view is missing or has another type. unbind
 * nulls the fields and the held target, so a second unbind throws IllegalStateException.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class AuditeesFragment$ViewHolder_ViewBinding implements Unbinder {
  private AuditeesFragment.ViewHolder target;

  @UiThread
  public AuditeesFragment$ViewHolder_ViewBinding(AuditeesFragment.ViewHolder target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.auditeesList, "field 'list'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.auditeesColumnName = Utils.findRequiredViewAsType(source, R.id.auditeesColumnName, "field 'auditeesColumnName'", TextView.class);
  }

  @Override
  public void unbind() {
    AuditeesFragment.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.progressBar = null;
    target.auditeesColumnName = null;
  }
}
