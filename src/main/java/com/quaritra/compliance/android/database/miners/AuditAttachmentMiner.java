/*
 * Finds the attachments tied to the questions of the bundle's audits. It loads those questions,
 * reduces them to their ids, selects the attachments for those ids, uploads their files into the
 * attachments folder and writes what the upload returns as JSON. When there are no question ids,
 * it writes an empty list and does no selection or upload.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.types.AttachmentFolderType;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.sync.UploadManager;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AuditAttachmentMiner extends AuditStructureMiner {
    Date modified;

    public AuditAttachmentMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle);
        this.modified = modified;
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        AuditAttachmentHelper auditAttachmentHelper = AuditAttachmentHelper.getInstance();
        AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();
        List<String> list = auditQuestionHelper.extractIds(auditQuestionHelper.getForAuditList(getAudits()));
        Collection<AuditAttachment> uploaded;

        // Both a null and an empty id list take the else branch, so selectAuditOnlyAttachments is
        // only called with at least one question id.
        if (list != null && !list.isEmpty()) {
            uploaded = UploadManager
                    .uploadAttachableFiles(
                            auditAttachmentHelper.selectAuditOnlyAttachments(list),
                            AuditAttachment.class,
                            AttachmentFolderType.ATTACHMENTS);
        } else {
            // The fresh empty list lets the serializer receive a collection even when no
            // attachments were selected.
            uploaded = new ArrayList<>();
        }
        serializer.serialize(writer, uploaded, AuditAttachment.class);

    }
}
