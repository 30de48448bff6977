/*
 * Binds the views of a DocumentsFragment.ViewHolder from the layout under a given root view, and
 * routes item clicks on the documents list to the holder's onListItemClick. The constructor fills
 * the holder's four view fields and installs the click listener. unbind reverses this once: it
 * nulls those fields, detaches the listener and forgets the target, so a second call throws.
 */
package com.quaritra.compliance.android.gui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class DocumentsFragment$ViewHolder_ViewBinding implements Unbinder {
  private DocumentsFragment.ViewHolder target;

  /**
   * Keeps the documents list so that unbind can remove the click listener it installed.
   */
  private View view7f090114;

  @UiThread
  public DocumentsFragment$ViewHolder_ViewBinding(final DocumentsFragment.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The lookup fails when the layout has no view with this id, so the binding never leaves the
    // list unset.
    view = Utils.findRequiredView(source, R.id.documentsList, "field 'list' and method 'onListItemClick'");
    target.list = Utils.castView(view, R.id.documentsList, "field 'list'", ListView.class);
    view7f090114 = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        // Only the position and row id reach the holder; the parent and clicked views are dropped.
        target.onListItemClick(p2, p3);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.breadCrumbsContainer = Utils.findRequiredViewAsType(source, R.id.breadCrumbsContainer, "field 'breadCrumbsContainer'", LinearLayout.class);
    target.horizontalScrollView = Utils.findRequiredViewAsType(source, R.id.horizontalScrollView, "field 'horizontalScrollView'", HorizontalScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DocumentsFragment.ViewHolder target = this.target;
    // Clearing target first makes a repeated unbind detectable and ends the holder's link to these
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.progressBar = null;
    target.breadCrumbsContainer = null;
    target.horizontalScrollView = null;

    ((AdapterView<?>) view7f090114).setOnItemClickListener(null);
    view7f090114 = null;
  }
}
