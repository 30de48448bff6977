/*
 * Loads every answer of the bundle's audits and uploads the files behind the signature answers
 * into the signatures folder. It then writes the complete answer list as JSON, including the
 * answers that are not signatures.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.database.types.AttachmentFolderType;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.sync.UploadManager;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.List;

public class AuditAnswerMiner extends AuditStructureMiner {
    public AuditAnswerMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Uploads the files of answers with answer type code 7, then writes all answers of the audits.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<AuditAnswer> list = AuditAnswerHelper.getInstance().getForAuditList(getAudits());
        // The upload is skipped when the helper returns null, but that null list is still handed
        // to the serializer below.
        if (list != null) {
            // Guava's Collections2.filter gives a filtered view of the list rather than a copy, so
            // only the signature answers reach the upload step.
            UploadManager.uploadAttachableFiles(Collections2.filter(list, new Predicate<AuditAnswer>() {
                @Override
                public boolean apply(AuditAnswer answer) {
                    return answer.answerTypeCode == AnswerType.SIGNATURE;
                }
            }), AuditAnswer.class, AttachmentFolderType.SIGNATURES);
        }
        // Unlike the attachment miners, this one does not use the upload result; it serializes the
        // list read from the helper.
        serializer.serialize(writer, list, AuditAnswer.class);
    }
}
