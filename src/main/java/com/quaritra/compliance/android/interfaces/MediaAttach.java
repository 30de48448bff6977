/*
 * Contract for an attachment record that links a stored file to its owning entity. Setters fill in
 * ids, user, media type, remote and local paths and modification time. Then save, delete or the
 * deletion mark persist the change.
 */
package com.quaritra.compliance.android.interfaces;

import com.quaritra.compliance.android.utils.Identifiable;

import java.util.Date;

public interface MediaAttach extends Identifiable {
	String getAttachmentId();

	int getAttachmentTypeCode();

	Date getModifiedDateTime();
	String getOriginalFileName();

	String getAttachmentClassName();

	String getLocalFilePath();

	void setEntityId(String id);
	void setOrigFileName(String fileName);

	void setMediaType(int type);
	void setAttachmentId(String id);
	void setUserId(long id);
	void setModifiedDateTime(Date timeZonesAwareDate);

	void setAttachmentPath(String path);

	void setLocalPath(String localFilePath);
	void updateParent(Date date);
	void save();
	void delete();

	void setIsNew(boolean isNew);

	void markAsDeleted(boolean deleted);
}
