/*
 * Contract for a link record tied to an owner entity. It exposes a title, URL and type, takes
 * creation, modification and ownership data through setters, and persists itself through save,
 * delete and a deletion mark.
 */
package com.quaritra.compliance.android.interfaces;

import com.quaritra.compliance.android.utils.Identifiable;

import java.util.Date;

public interface Hyperlink extends Identifiable {

    enum HyperlinkType {
        AUDIT,
        ACTION,
        FINDING
    }

	String getHyperlinkClassName();

	HyperlinkType getHyperlinkType();

	String getHyperlinkId();

	String getTitle();
	String getHyperlink();

	void setCreatedUser(long userId);
	void setIsNew(boolean isNew);
	void setTitle(String title);
	void setHyperlink(String hyperlink);
	void setModifiedDateTime(Date timeZonesAwareDate);

    void save();
    void delete();

    void markAsDeleted(boolean deleted);

	void setOwnerEntityId(String ownerId);
}
