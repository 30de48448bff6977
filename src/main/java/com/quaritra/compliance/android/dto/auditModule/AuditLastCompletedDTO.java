/*
 * Response holder whose AuditAnswers key Gson fills as a list; unlike the module DTOs it has no
 * save logic.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuditLastCompletedDTO {

    @SerializedName("AuditAnswers")
    public List<AuditAnswers> auditAnswers;

}
