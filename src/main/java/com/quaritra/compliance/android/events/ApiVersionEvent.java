/*
 * Event wrapping one ApiVersionDetail, fixed at construction by a final field and handed back
 * unchanged by the getter.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.json.entities.ApiVersionDetail;

public class ApiVersionEvent {
    private final ApiVersionDetail apiVersionDetail;

    public ApiVersionEvent(ApiVersionDetail apiVersionDetail) {
        this.apiVersionDetail = apiVersionDetail;
    }

    public ApiVersionDetail getApiVersionDetail() {
        return apiVersionDetail;
    }
}
