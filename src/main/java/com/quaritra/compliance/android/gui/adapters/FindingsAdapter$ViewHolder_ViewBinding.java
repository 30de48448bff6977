/*
 * Connects a FindingsAdapter.ViewHolder to the views of its row. The constructor looks up each
 * required view in the source view by id, assigns it to the matching holder field, and routes
 * clicks on the remove button to the holder's delete handler. unbind clears those fields and
 * detaches the listener. It can run only once, because it nulls target and a second call then
 * throws.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class FindingsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindingsAdapter.ViewHolder target;

  /**
   * Kept because unbind needs the button to detach its click listener after the holder's
   * removeButton field has already been nulled.
   */
  private View removeButtonView;

  public FindingsAdapter$ViewHolder_ViewBinding(final FindingsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.category = Utils.findRequiredViewAsType(source, R.id.category, "field 'category'", TextView.class);
    target.finding = Utils.findRequiredViewAsType(source, R.id.finding, "field 'finding'", TextView.class);
    target.intrinsic = Utils.findRequiredViewAsType(source, R.id.intrinsicScore, "field 'intrinsic'", TextView.class);
    target.target = Utils.findRequiredViewAsType(source, R.id.targetScore, "field 'target'", TextView.class);
    target.residual = Utils.findRequiredViewAsType(source, R.id.residualScore, "field 'residual'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.removeFinding, "field 'removeButton' and method 'onDeleteButtonClicked'");
    target.removeButton = Utils.castView(view, R.id.removeFinding, "field 'removeButton'", ImageButton.class);
    removeButtonView = view;
    // The debouncing listener drops a click that comes while an earlier click is still being
    // handled, so a quick double tap opens only one confirm dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeleteButtonClicked(clickedView);
      }
    });
    target.scoresWrapper = Utils.findRequiredViewAsType(source, R.id.scoresColumn, "field 'scoresWrapper'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FindingsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.category = null;
    target.finding = null;
    target.intrinsic = null;
    target.target = null;
    target.residual = null;
    target.removeButton = null;
    target.scoresWrapper = null;

    removeButtonView.setOnClickListener(null);
    removeButtonView = null;
  }
}
