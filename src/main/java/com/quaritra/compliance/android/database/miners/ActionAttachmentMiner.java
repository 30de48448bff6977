/*
 * Looks up the attachments of the actions held in the shared bundle and hands them to
 * UploadManager, which uploads their files into the attachments folder. It then writes the
 * collection that UploadManager returns as JSON. It reads the bundle's action list through
 * getActions, so that list must be stored before writeData runs.
 */
package com.quaritra.compliance.android.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.types.AttachmentFolderType;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sync.SyncModule;
import com.quaritra.compliance.android.sync.UploadManager;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Collection;

public class ActionAttachmentMiner extends ActionStructureMiner {


    public ActionAttachmentMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Writes the data contained within the miner.
     */
    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // What gets serialized is the collection returned by the upload step, not the raw query
        // result of getByActionList.
        Collection<ActionAttachment> list =
                UploadManager.uploadAttachableFiles(ActionAttachmentHelper.getInstance().getByActionList(getActions()),
                        ActionAttachment.class, AttachmentFolderType.ATTACHMENTS);
        serializer.serialize(writer, list, ActionAttachment.class);
    }
}
