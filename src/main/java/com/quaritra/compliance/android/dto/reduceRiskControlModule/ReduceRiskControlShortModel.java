/*
 * Short model for a reduce risk control, with Gson mapping the ReduceRiskControlId and
 * ModifiedDateTime JSON keys onto its fields. getItemRequest turns the stored id into a
 * ReduceRiskControlItemRequest, which starts with needToCompress false.
 */
package com.quaritra.compliance.android.dto.reduceRiskControlModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ReduceRiskControlShortModel extends BaseShortModel {
    @SerializedName("ReduceRiskControlId")
    public String reduceRiskControlId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    public ReduceRiskControlShortModel(String dtoId) {
        super();
        reduceRiskControlId = dtoId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        return new ReduceRiskControlItemRequest(reduceRiskControlId);
    }
}
