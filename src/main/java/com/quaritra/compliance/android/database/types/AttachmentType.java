/*
 * Media kind codes for attachments. The hex literals are just 1 to 5, and UNKNOWN sits at 3 rather
 * than last.
 */
package com.quaritra.compliance.android.database.types;

public class AttachmentType {
    public final static int IMAGE = 0x1;
    public final static int AUDIO = 0x2;
    public final static int UNKNOWN = 0x3;
    public final static int VIDEO = 0x4;
    public final static int DOCUMENT = 0x5;
}
