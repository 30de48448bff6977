/*
 * Collects the attachments of the sync's Findings, passes them through the upload manager and
 * serializes what it returns. getFindingIdList reads the Finding id list from the shared bundle,
 * or builds it from the Findings, which are queried by modified date when the bundle has none. The
 * serializer receives the upload manager's collection rather than the queried list.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.types.AttachmentFolderType;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.sync.UploadManager;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Mines the Finding Attachments under the uploaded Findings, uploads their files and writes
 * them to the JsonWriter. Data is written with <code>writeData(JsonWriter, SyncModule)</code>.
 */
public class FindingAttachmentMiner extends FindingStructureMiner {

    public FindingAttachmentMiner(JsonSerializer jsonSerializer, DataBundle dataBundle, Date date) {
        super(jsonSerializer, dataBundle, date);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        List<String> findingIdList = getFindingIdList();
        // With no Finding ids the helper query is skipped, and an empty list goes on to the upload
        // step.
        List<FindingAttachment> attachments = findingIdList.isEmpty() ?
                new ArrayList<FindingAttachment>(0) :
                FindingAttachmentHelper.getInstance().getByFindingIdList(findingIdList);
        Collection uploaded = UploadManager.uploadAttachableFiles(attachments, FindingAttachment.class, AttachmentFolderType.ATTACHMENTS);
        serializer.serialize(writer, uploaded, FindingAttachment.class);
    }
}
