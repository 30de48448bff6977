/*
 * Bundles an action with its attachments, hyperlinks, custom fields and comments as Gson reads
 * them. The inherited saveInDb stores them.
 */
package com.quaritra.compliance.android.dto.actionModule;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class ActionModuleDTO extends BaseStructureDto {

    /**
     * The single action is saved with createOrUpdate. Each array below is written in bulk by a DAO
     * for its element type, and null arrays are skipped.
     */
    @SerializedName("Action")
    public Action action;

    @SerializedName("Attachments")
    public ActionAttachment[] Attachments;

    @SerializedName("Hyperlinks")
    public ActionHyperlink[] hyperlinks;

    @SerializedName("CustomFields")
    public ActionCustomField[] customFields;

    @SerializedName("Comments")
    public ActionComments[] comments;
}
