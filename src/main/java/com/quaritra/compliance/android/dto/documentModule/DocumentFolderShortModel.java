/*
 * A light folder summary holding an id and a modification time. getItemRequest turns the id into
 * the request used to fetch the full item.
 */
package com.quaritra.compliance.android.dto.documentModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentFolderShortModel extends BaseShortModel {

    @SerializedName("DocumentFolderId")
    public long documentFolderId;
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public DocumentFolderShortModel(long documentFolderId) {
        this.documentFolderId = documentFolderId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        // Folders reuse DocumentItemRequest, so a folder id and a document id produce the same
        // request shape with compression off. Only the id reaches the request, and
        // modifiedDateTime is not sent.
        return new DocumentItemRequest(documentFolderId);
    }
}
