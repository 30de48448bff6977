/*
 * Binds the attachments screen's views into the public fields of an AttachmentsActivity.ViewHolder
 * by resource id, and later clears them. The constructor fills eight fields and unbind nulls the
 * same eight, so both lists must change together when a view is added. unbind may run only once
 * for each binding.
 */
package com.quaritra.compliance.android.gui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaritra.compliance.android.R;

public class AttachmentsActivity$ViewHolder_ViewBinding implements Unbinder {
  private AttachmentsActivity.ViewHolder target;

  /**
   * Each lookup throws if its id is missing from source, so the layout must contain all eight
   * views. The quoted field name appears in that error.
   */
  public AttachmentsActivity$ViewHolder_ViewBinding(AttachmentsActivity.ViewHolder target,
      View source) {
    this.target = target;

    target.viewAllowEdit = Utils.findRequiredView(source, R.id.viewAllowEdit, "field 'viewAllowEdit'");
    target.attachments = Utils.findRequiredViewAsType(source, R.id.attachments, "field 'attachments'", ListView.class);
    target.attachmentsControls = Utils.findRequiredViewAsType(source, R.id.attachments_controls, "field 'attachmentsControls'", LinearLayout.class);
    target.imageCapture = Utils.findRequiredViewAsType(source, R.id.imageCapture, "field 'imageCapture'", ImageButton.class);
    target.videoCapture = Utils.findRequiredViewAsType(source, R.id.videoCapture, "field 'videoCapture'", ImageButton.class);
    target.recordAudio = Utils.findRequiredViewAsType(source, R.id.recordAudio, "field 'recordAudio'", ImageButton.class);
    target.gallery = Utils.findRequiredViewAsType(source, R.id.gallery, "field 'gallery'", Button.class);
    target.link = Utils.findRequiredViewAsType(source, R.id.link, "field 'link'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is cleared first, so a second call to unbind
    // throws instead of clearing twice.
    AttachmentsActivity.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewAllowEdit = null;
    target.attachments = null;
    target.attachmentsControls = null;
    target.imageCapture = null;
    target.videoCapture = null;
    target.recordAudio = null;
    target.gallery = null;
    target.link = null;
  }
}
