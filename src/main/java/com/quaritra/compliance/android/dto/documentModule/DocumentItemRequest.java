/*
 * A request body naming one document-module item by numeric id, which Gson writes under LongId
 * together with NeedToCompress.
 */
package com.quaritra.compliance.android.dto.documentModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class DocumentItemRequest extends BaseItemRequest {

    public DocumentItemRequest(long id) {
        this.longId = id;
        // Compression is always off, and both fields are private with no setter, so nothing
        // outside can change them after construction.
        this.needToCompress = false;
    }

    @SerializedName("LongId")
    private long longId;

    @SerializedName("NeedToCompress")
    private boolean needToCompress;
}
