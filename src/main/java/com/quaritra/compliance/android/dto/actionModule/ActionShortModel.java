/*
 * Summary of one action, holding its id and modification time, that turns into an
 * ActionItemRequest for the same id.
 */
package com.quaritra.compliance.android.dto.actionModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ActionShortModel extends BaseShortModel {

    @SerializedName("ActionId")
    public String actionId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public ActionShortModel(String id) {
        actionId = id;
    }

    /**
     * Builds a new request on each call; a null actionId is passed through unchanged.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new ActionItemRequest(actionId);
    }
}
