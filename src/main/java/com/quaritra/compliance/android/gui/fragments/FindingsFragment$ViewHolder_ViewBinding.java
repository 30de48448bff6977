/*
 * Fills the three view fields of a FindingsFragment.ViewHolder from an inflated layout and clears
 * them again on unbind. The constructor looks each view up by id and expected type and fails if a
 * required view is absent.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class FindingsFragment$ViewHolder_ViewBinding implements Unbinder {
  private FindingsFragment.ViewHolder target;

  public FindingsFragment$ViewHolder_ViewBinding(FindingsFragment.ViewHolder target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, R.id.findingsList, "field 'list'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.findingColumnName = Utils.findRequiredViewAsType(source, R.id.findingColumnName, "field 'findingColumnName'", TextView.class);
  }

  @Override
  public void unbind() {
    FindingsFragment.ViewHolder target = this.target;
    // The target reference is dropped on the first unbind, so a second call throws rather than
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.progressBar = null;
    target.findingColumnName = null;
  }
}
