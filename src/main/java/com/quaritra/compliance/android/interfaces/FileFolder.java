/*
 * Read-only view of an entry's id, name, created and approval dates and int type code.
 */
package com.quaritra.compliance.android.interfaces;

import java.util.Date;

public interface FileFolder {
    Long getFileFolderID();
    String getFileFolderName();
    Date getCreatedDate();
    Date getApprovalDate();
    int getType();
}
