/*
 * Item request holding one reduce risk control id; the constructor always sets needToCompress to
 * false, so compression must be enabled afterwards.
 */
package com.quaritra.compliance.android.dto.reduceRiskControlModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;

public class ReduceRiskControlItemRequest extends BaseItemRequest {
    public String id;
    public boolean needToCompress;

    public ReduceRiskControlItemRequest(String id) {
        this.id = id;
        this.needToCompress = false;
    }
}
