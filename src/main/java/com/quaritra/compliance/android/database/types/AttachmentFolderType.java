/*
 * Codes 1 to 4 for an attachment's folder, with UNKNOWN as 4.
 */
package com.quaritra.compliance.android.database.types;

public class AttachmentFolderType {
    public final static int DOCUMENTS = 1;
    public final static int ATTACHMENTS = 2;
    public final static int SIGNATURES = 3;
    public final static int UNKNOWN = 4;
}
