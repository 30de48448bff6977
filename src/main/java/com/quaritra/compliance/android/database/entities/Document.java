/*
 * Maps a document-library row and exposes it through two interfaces. Attachable reads and writes
 * the DocumentPath and LocalFilePath columns directly, so a download recorded with setLocalPath
 * persists once the row is saved. FileFolder exposes the id, name, dates and a fixed type code, so
 * documents can be listed alongside folders.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.types.AttachmentType;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.quaritra.compliance.android.interfaces.FileFolder;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A document of the document library (DOCUMENT module). A file document is downloaded from
 * DocumentPath into LocalFilePath; a hyperlink document holds its URL in DocumentPath and
 * HyperlinkUrl and is opened in the browser; an online document is shown by
 * OnlineDocumentActivity. A null DocumentFolderID places the document at the root.
 */
@DatabaseTable(tableName = Document.TABLE_NAME)
public class Document implements Attachable, FileFolder {
    public static final String TABLE_NAME = "Document";
    public static final String COL_ID = "DocumentID";
    public static final String COL_DOCUMENT_FOLDER = "DocumentFolderID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_DOCUMENT_PATH = "DocumentPath";
    public static final String COL_LOCAL_FILE_PATH = "LocalFilePath";
    public static final String COL_HYPERLINK_URL = "HyperlinkUrl";
    public static final String COL_IS_HYPERLINK = "IsHyperlink";
    /**
     * Both the IsDeleted and IsNew columns default to 0 in the schema, so rows inserted without
     * them read as false.
     */
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * FileFolder type of a document; folders are 0.
     */
    public static final int FILE_FOLDER_TYPE = 1;

    /**
     * Gson maps the JSON key DocumentID onto this field. The id is not generated, so it must be
     * set before the row is created.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long documentId;

    /**
     * Starts as an empty string, so getFileFolderName and toString return "" rather than null
     * unless a null is loaded or assigned.
     */
    @DatabaseField(columnName = "DocumentName", dataType = DataType.STRING)
    public String documentName = "";

    /**
     * Gson and the column share the name DocumentFolderID. The column is indexed, so listing the
     * contents of one folder uses the index.
     */
    @SerializedName(COL_DOCUMENT_FOLDER)
    @DatabaseField(columnName = COL_DOCUMENT_FOLDER, dataType = DataType.LONG_OBJ, index = true)
    public Long documentFolderId;

    /**
     * The auditee column is indexed, so the documents of one auditee are found without a scan; the
     * value may be null.
     */
    @SerializedName(COL_AUDITEE)
    @DatabaseField(columnName = COL_AUDITEE, dataType = DataType.STRING, index = true)
    public String auditeeId;

    /**
     * Server file id of the document, or the URL of a hyperlink document.
     */
    @DatabaseField(columnName = COL_DOCUMENT_PATH, dataType = DataType.STRING)
    public String documentPath;

    /**
     * Set on this device once the file is downloaded.
     */
    @DatabaseField(columnName = COL_LOCAL_FILE_PATH, dataType = DataType.STRING)
    public String localFilePath;

    @DatabaseField(columnName = COL_HYPERLINK_URL, dataType = DataType.STRING)
    public String hyperlinkUrl;

    /**
     * This is a primitive boolean on a NOT NULL column, so it reads false unless set.
     */
    @DatabaseField(columnName = COL_IS_HYPERLINK, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isHyperlink;

    @DatabaseField(columnName = "OnlineDocument", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean onlineDocument;

    /**
     * The schema default applies only to inserts that omit the column; the field itself also
     * starts as false.
     */
    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0")
    public boolean isNew;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ApprovalDate", dataType = DataType.DATE_LONG)
    public Date approvalDate;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * The documentName initialiser runs here too, before ORMLite sets the loaded values.
     */
    public Document() {
        // needed by ormlite
    }

    /**
     * Returns the documentPath column itself, so setServerPath changes what is stored once the row
     * is next updated.
     */
    @Override
    public String getServerPath() {
        return documentPath;
    }

    @Override
    public void setServerPath(String serverPath) {
        documentPath = serverPath;
    }

    @Override
    public String getLocalPath() {
        return localFilePath;
    }

    /**
     * Writes the column field only; nothing reaches the database until the row is updated.
     */
    @Override
    public void setLocalPath(String localPath) {
        localFilePath = localPath;
    }

    /**
     * Reported for every document, whether it is a hyperlink or a file.
     */
    @Override
    public int getAttachmentType() {
        return AttachmentType.DOCUMENT;
    }

    /**
     * Boxes the primitive documentId, so the result is never null.
     */
    @Override
    public Long getFileFolderID() {
        return documentId;
    }

    @Override
    public String getFileFolderName() {
        return documentName;
    }

    @Override
    public Date getCreatedDate() {
        return createdDateTime;
    }

    @Override
    public Date getApprovalDate() {
        return approvalDate;
    }

    /**
     * Always returns FILE_FOLDER_TYPE for documents.
     */
    @Override
    public int getType() {
        return FILE_FOLDER_TYPE;
    }

    @Override
    public String toString() {
        return documentName;
    }
}
