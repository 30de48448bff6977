/*
 * Maps one row of the DocumentFolder table through ORMLite and presents it both as a FileFolder
 * entry and as a TreeNode. getId and getFileFolderID both return documentFolderId, and getParentId
 * returns the nullable parent id, so a tree is linked by these two values. getType always returns
 * 0, and the created and approval dates are always null for a folder.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.interfaces.FileFolder;
import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A folder of the document library, built from DocumentFolderDTO by DocumentFolderMap. Folders
 * form a tree through DocumentFolderParentID; a null parent is a root folder. The id -1 marks the
 * unsaved "home" crumb of the documents screen.
 */
@DatabaseTable(tableName = DocumentFolder.TABLE_NAME)
public class DocumentFolder implements FileFolder, TreeNode {
    public static final String TABLE_NAME = "DocumentFolder";
    public static final String COL_ID = "DocumentFolderID";
    public static final String COL_DOCUMENT_FOLDER_PARENT = "DocumentFolderParentID";
    public static final String COL_DOCUMENT_FOLDER_NAME = "DocumentFolderName";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * FileFolder type of a folder; documents are 1.
     */
    public static final int FILE_FOLDER_TYPE = 0;

    /**
     * Primary key supplied by the row's data rather than generated; getId and getFileFolderID both
     * return this same value, boxed.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long documentFolderId;

    /**
     * Indexed column; LONG_OBJ lets a root folder keep null here instead of 0, and getParentId
     * passes that null on unchanged.
     */
    @DatabaseField(columnName = COL_DOCUMENT_FOLDER_PARENT, dataType = DataType.LONG_OBJ, index = true)
    public Long documentFolderParentId;

    @DatabaseField(columnName = COL_DOCUMENT_FOLDER_NAME, dataType = DataType.STRING)
    public String documentFolderName;

    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ)
    public Long groupID;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public DocumentFolder() {
        // needed by ormlite
    }

    @Override
    public Object getId() {
        return documentFolderId;
    }

    @Override
    public Object getParentId() {
        return documentFolderParentId;
    }

    @Override
    public Long getFileFolderID() {
        return documentFolderId;
    }

    @Override
    public String getFileFolderName() {
        return documentFolderName;
    }

    @Override
    public Date getCreatedDate() {
        // A folder has no creation date, so any list that shows one gets null for folders.
        return null;
    }

    @Override
    public Date getApprovalDate() {
        return null;
    }

    @Override
    public int getType() {
        return FILE_FOLDER_TYPE;
    }

    @Override
    public String toString() {
        return documentFolderName;
    }
}
