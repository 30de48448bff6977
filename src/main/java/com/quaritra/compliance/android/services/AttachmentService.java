/*
 * Deletes attachment files that lie under external storage, and removes a question's attachment
 * and hyperlink records, which it finds through their database helpers.
 */
package com.quaritra.compliance.android.services;

import android.os.Environment;

import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.database.wrappers.AttachmentWrapper;
import com.quaritra.compliance.android.interfaces.MediaAttach;

import java.io.File;
import java.util.List;

import timber.log.Timber;

public class AttachmentService {

    public static final String TAG = AttachmentService.class.getSimpleName();

    public static void deleteAttachmentFile(MediaAttach attachment) {

        File rootDir = Environment.getExternalStorageDirectory();
        // The file is deleted only when the path is non-null and contains the external storage
        // root path. A null path, a path outside that root, or a failed delete all log the same
        // "not found" warning and return. For example, a path under the app's internal data
        // directory is never deleted here.
        if (attachment.getLocalFilePath() == null ||
            !attachment.getLocalFilePath().contains(rootDir.getPath()) ||
            attachment.getLocalFilePath().contains(rootDir.getPath()) && !new File(attachment.getLocalFilePath()).delete()) {
            Timber.w("attachment " + attachment.getId().toString() + " not found");
            return;
        }
        Timber.i("attachment " + attachment.getId().toString() + " successfully deleted");
    }

    public static void deleteQuestionAttachments(AuditQuestion question) {

        // Every attachment the helper returns for the question is deleted one by one.
        List<AuditAttachment> auditAttachments = AuditAttachmentHelper.getInstance().select(question);

        for (AuditAttachment auditAttachment : auditAttachments) {
            auditAttachment.delete();
        }
    }

    public static void deleteQuestionHyperlinks(AuditQuestion question) {

        List<AuditHyperlink> auditHyperlinks = AuditHyperlinkHelper.getInstance().select(question);

        for (AuditHyperlink auditHyperlink : auditHyperlinks) {
            // Hyperlinks are deleted through an AttachmentWrapper, while the attachments above are
            // deleted on the entity itself.
            new AttachmentWrapper(auditHyperlink).delete();
        }

    }
}
