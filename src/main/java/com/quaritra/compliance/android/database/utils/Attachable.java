/*
 * Contract for attachments: server and local paths, both settable, plus an integer attachment
 * type.
 */
package com.quaritra.compliance.android.database.utils;

public interface Attachable {

    public String getServerPath();

    public void setServerPath(String serverPath);

    public String getLocalPath();

    public void setLocalPath(String localPath);

    public int getAttachmentType();
}
