/*
 * A document summary keyed by numeric id with a modification time. getItemRequest turns the id
 * into a DocumentItemRequest for fetching the full record.
 */
package com.quaritra.compliance.android.dto.documentModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentShortModel extends BaseShortModel {

    @SerializedName("DocumentId")
    public long documentId;
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    /**
     * Only the id is set here, so modifiedDateTime stays null unless Gson or a caller fills it.
     */
    public DocumentShortModel(long documentId) {
        this.documentId = documentId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        return new DocumentItemRequest(documentId);
    }
}
