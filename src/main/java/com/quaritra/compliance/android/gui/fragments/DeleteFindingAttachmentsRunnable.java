/*
 * Asks the attachment helper to delete attachments by the id of the edit fragment's current
 * finding, read when run() executes rather than when the task is built.
 */
package com.quaritra.compliance.android.gui.fragments;

import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;

class DeleteFindingAttachmentsRunnable implements Runnable {

    final EditFindingFragment fragment;

    DeleteFindingAttachmentsRunnable(EditFindingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FindingAttachmentHelper.getInstance().deleteByFinding(fragment.finding.findingId);
    }
}
