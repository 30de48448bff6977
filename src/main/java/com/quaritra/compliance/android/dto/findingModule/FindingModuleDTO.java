/*
 * The Gson payload for one finding and its related rows. It holds the Finding itself plus arrays
 * of comments, confidential users, custom fields, hyperlinks and attachments, each bound to its
 * own JSON key. Nothing here nests the arrays inside the finding, so a reader pairs them with it.
 */
package com.quaritra.compliance.android.dto.findingModule;

import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.entities.FindingComments;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class FindingModuleDTO extends BaseStructureDto {

    @SerializedName("Finding")
    public Finding finding;

    /**
     * These are arrays, not lists. Any of these keys absent from the JSON leaves its field null
     * rather than an empty array, so each needs a null check before iteration.
     */
    @SerializedName("Comments")
    public FindingComments[] comments;

    @SerializedName("FindingConfidentialUsers")
    public FindingConfidentialUser[] findingConfidentialUsers;

    @SerializedName("CustomFields")
    public FindingCustomField[] customFields;

    @SerializedName("Hyperlinks")
    public FindingHyperlink[] hyperlinks;

    @SerializedName("Attachments")
    public FindingAttachment[] attachments;

}
