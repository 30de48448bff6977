/*
 * Converts a DocumentFolderDTO into a DocumentFolder entity by copying its ID, parent ID, name,
 * modified time and group ID. Unlike the other mappers, map is an instance method, so callers need
 * an object.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.database.entities.DocumentFolder;
import com.quaritra.compliance.android.dto.documentModule.DocumentFolderDTO;

public class DocumentFolderMap {
	
	public DocumentFolder map(DocumentFolderDTO dfdto){
		DocumentFolder df = new DocumentFolder();
		
		df.documentFolderId = dfdto.documentFolderId;
		df.documentFolderParentId = dfdto.documentFolderParentId;
		df.documentFolderName = dfdto.documentFolderName;
		df.modifiedDateTime = dfdto.modifiedDateTime;
		df.groupID = dfdto.groupID;
		
		return df;
	}
}
