/*
 * Looks up each child view of a document row by id and stores it in the matching public field of a
 * DocumentsAdapter.ViewHolder, and later clears those same fields. The constructor fills the
 * holder. unbind undoes it and can succeed only once per binding, because it drops its own target
 * reference first.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class DocumentsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocumentsAdapter.ViewHolder target;

  public DocumentsAdapter$ViewHolder_ViewBinding(DocumentsAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error that names the quoted field when the id is absent
    // from the row or the view is not of the requested class, so a layout change surfaces here at
    // bind time.
    target.fileFolderName = Utils.findRequiredViewAsType(source, R.id.fileFolderName, "field 'fileFolderName'", TextView.class);
    target.createdLabel = Utils.findRequiredViewAsType(source, R.id.createdLabel, "field 'createdLabel'", TextView.class);
    target.createdDate = Utils.findRequiredViewAsType(source, R.id.createdDate, "field 'createdDate'", TextView.class);
    target.approvalLabel = Utils.findRequiredViewAsType(source, R.id.approvalLabel, "field 'approvalLabel'", TextView.class);
    target.approvalDate = Utils.findRequiredViewAsType(source, R.id.approvalDate, "field 'approvalDate'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.fileImage, "field 'image'", ImageView.class);
    target.documentCountLabel = Utils.findRequiredViewAsType(source, R.id.documentCountLabel, "field 'documentCountLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    DocumentsAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already cleared and throws, so repeated unbinding is
    // reported rather than passing unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that any later call hits the check above.
    this.target = null;

    target.fileFolderName = null;
    target.createdLabel = null;
    target.createdDate = null;
    target.approvalLabel = null;
    target.approvalDate = null;
    target.image = null;
    target.documentCountLabel = null;
  }
}
