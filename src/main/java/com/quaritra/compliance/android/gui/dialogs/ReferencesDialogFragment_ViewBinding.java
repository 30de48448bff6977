/*
 * Links ReferencesDialogFragment's list field and its cancel, select and create click handlers to
 * views in the inflated layout, and undoes those links in unbind. The constructor looks up each
 * required view by id and wraps the handler calls in debouncing click listeners. The button views
 * are kept in fields so unbind can detach their listeners and drop its hold on the fragment.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class ReferencesDialogFragment_ViewBinding implements Unbinder {
  private ReferencesDialogFragment target;

  /**
   * Button views kept only so unbind can remove their listeners.
   */
  private View view7f0900ad;

  private View view7f090241;

  private View view7f0900ed;

  @UiThread
  public ReferencesDialogFragment_ViewBinding(final ReferencesDialogFragment target, View source) {
    this.target = target;

    View view;
    target.list = Utils.findRequiredViewAsType(source, R.id.referencesList, "field 'list'", ListView.class);
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelButtonClicked'");
    view7f0900ad = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.selectButton, "method 'onSelectButtonClicked'");
    view7f090241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.createButton, "method 'onCreateButtonClicked'");
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCreateButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferencesDialogFragment target = this.target;
    // A second unbind throws, because the first call has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;

    // Removing the listeners releases their hold on the target fragment through the anonymous
    // classes.
    view7f0900ad.setOnClickListener(null);
    view7f0900ad = null;
    view7f090241.setOnClickListener(null);
    view7f090241 = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
  }
}
