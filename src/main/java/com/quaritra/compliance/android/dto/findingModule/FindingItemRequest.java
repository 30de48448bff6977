/*
 * A request body naming one finding by a string id, with compression switched off by the only
 * constructor.
 */
package com.quaritra.compliance.android.dto.findingModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class FindingItemRequest extends BaseItemRequest {

    public FindingItemRequest(String id) {
        this.id = id;
        this.needToCompress = false;
    }

    /**
     * These fields are public, so a caller can change the id or the compression flag after
     * construction.
     */
    @SerializedName("Id")
    public String id;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;
}
