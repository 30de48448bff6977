/*
 * A Gson-mapped folder record built on BaseStructureDto. Each field binds to a capitalised JSON
 * key through @SerializedName, so a Java field name can change while the key string must keep
 * matching the payload.
 */
package com.quaritra.compliance.android.dto.documentModule;

import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DocumentFolderDTO extends BaseStructureDto {

    @SerializedName("DocumentFolderID")
    public long documentFolderId;

    @SerializedName("GroupID")
    public Long groupID;

    /**
     * This is a boxed Long, so a missing or null parent key leaves null, unlike the primitive
     * documentFolderId, which defaults to 0.
     */
    @SerializedName("DocumentFolderParentID")
    public Long documentFolderParentId;

    @SerializedName("DocumentFolderName")
    public String documentFolderName;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;
}
