/*
 * A finding summary keyed by a string id, unlike the numeric document and template ids.
 * getItemRequest wraps that id in a FindingItemRequest.
 */
package com.quaritra.compliance.android.dto.findingModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FindingShortModel extends BaseShortModel {

    @SerializedName("FindingId")
    public String findingId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;


    public FindingShortModel(String findingId) {
        this.findingId = findingId;
    }

    /**
     * A null findingId is passed into the request unchanged, and only the id is carried over.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new FindingItemRequest(findingId);
    }
}
