/*
 * Contract for a note record bound to an owner id and a user id. It carries log, modification and
 * creation times and saves itself.
 */
package com.quaritra.compliance.android.interfaces;

import java.util.Date;

public interface UniversalComment {
	void setOwnerId(String ownerId);

	String getNote();
	String getId();
	String getOwnerId();
	Long getUserId();

	void setUserId(long userId);

	void setNote(String note);

	void save();

	void setModifiedDateTime(Date modifiedDateTime);

	void setLogDateTime(Date logDateTime);

	Date getLogDateTime();
	Date getCreateDateTime();
}
