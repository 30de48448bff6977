/*
 * Wraps one Document entity under the JSON key "Document" and adds nothing beyond what
 * BaseStructureDto supplies.
 */
package com.quaritra.compliance.android.dto.documentModule;

import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class DocumentModuleDTO extends BaseStructureDto {

    @SerializedName("Document")
    public Document document;
}
