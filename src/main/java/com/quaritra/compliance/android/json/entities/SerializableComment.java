package com.quaritra.compliance.android.json.entities;

import java.util.Date;

/**
 * <p>
 * This class is used to represent Comment item
 * </p>
 */

public class SerializableComment {
    public String commentId;
    public String ownerId;
    public Long userId;
    public String note;
    public Date logDateTime;
    public Date createdDateTime;

    /**
     * Leaves every field null. Values are filled by direct assignment.
     */
    public SerializableComment() {
    }

}
