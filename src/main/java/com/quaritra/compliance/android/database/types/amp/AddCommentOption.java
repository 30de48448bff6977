/*
 * Integer codes: comments disabled, optional, required, or required with an attachment.
 */
package com.quaritra.compliance.android.database.types.amp;

public class AddCommentOption {
    public static final int DISABLED = 0;
    public static final int OPTIONAL = 1;
    public static final int COMMENT_MANDATORY = 2;
    public static final int COMMENT_WITH_ATTACHMENT_MANDATORY = 3;
}
