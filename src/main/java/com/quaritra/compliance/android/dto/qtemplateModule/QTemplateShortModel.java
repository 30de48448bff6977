/*
 * A template summary holding id, modification time, unique template id and revision details.
 * getItemRequest turns the id into a request for that template.
 */
package com.quaritra.compliance.android.dto.qtemplateModule;

import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class QTemplateShortModel extends BaseShortModel {

    @SerializedName("QTemplateID")
    public long qTemplateId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    @SerializedName("UniqueTemplateID")
    public String uniqueTemplateID;

    @SerializedName("RevisionNumber")
    public int revisionNumber;

    @SerializedName("RevisionState")
    public byte revisionState;


    public QTemplateShortModel(long qTemplateId) {
        this.qTemplateId = qTemplateId;
    }

    @Override
    public BaseItemRequest getItemRequest() {
        // Uses the one-argument constructor, so the request always asks for the full template and
        // never for a subset of questions. Only qTemplateId is carried, and the revision fields
        // are not sent.
        return new QTemplateItemRequest(qTemplateId);
    }
}
