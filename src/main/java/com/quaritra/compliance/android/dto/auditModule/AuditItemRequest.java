/*
 * Request body naming one audit by Id, built by AuditShortModel.getItemRequest; the constructor
 * turns compression off.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class AuditItemRequest extends BaseItemRequest {

    @SerializedName("Id")
    public String id;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    public AuditItemRequest(String id) {
        this.id = id;
        needToCompress = false;
    }
}
