/*
 * Request body naming one action by Id, built by ActionShortModel.getItemRequest; the constructor
 * turns compression off.
 */
package com.quaritra.compliance.android.dto.actionModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

public class ActionItemRequest extends BaseItemRequest {

    @SerializedName("Id")
    public String id;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    public ActionItemRequest(String id) {
        this.id = id;
        needToCompress = false;
    }
}
