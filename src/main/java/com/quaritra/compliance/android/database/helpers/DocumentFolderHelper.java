/*
 * Provides data access for DocumentFolder rows through one lazily created instance on the shared
 * connection source. One method reads every folder's id and modification time into a map. Another
 * deletes every folder whose id is not in a given list.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.DocumentFolder;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentFolderHelper extends CMOBaseDaoImpl<DocumentFolder, Long> {
    private static CMOBaseDaoImpl instance;

    private DocumentFolderHelper(ConnectionSource connectionSource, Class<DocumentFolder> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves instance null, so the next call
     * tries again.
     */
    public static synchronized DocumentFolderHelper getInstance() {
        try {
            if (instance == null)
                instance = new DocumentFolderHelper(HelperFactory.getHelper().getConnectionSource(), DocumentFolder.class);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Document Folder dao", e);
        }
        return (DocumentFolderHelper) instance;
    }

    public Map<String, Date> getAllDocumentFoldersModifiedDateTime() {
        Map<String, Date> result = new HashMap<>();
        GenericRawResults<Object[]> rawResults;
        try {
            // The first column is read as text and the second as a long converted to Date, so
            // folder ids become string keys.
            DataType[] dataTypes = new DataType[]{DataType.STRING, DataType.DATE_LONG};
            rawResults = queryRaw(getAllDocumentFolderModifiedDateTimeQuery(), dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Documents modified date/time", e);
        }
        if (rawResults == null) {
            return result;
        }
        // Any row with a null id or date aborts the whole read with an exception, and no partial
        // map is returned.
        for (Object[] record : rawResults) {
            if (record[0] != null && record[1] != null)
                result.put(record[0].toString(),(Date) record[1]);
            else
                throw new IllegalStateException("cannot get Documents modified date/time");
        }
        return result;
    }

    private String getAllDocumentFolderModifiedDateTimeQuery() {
        return "SELECT DocumentFolderID, ModifiedDateTime FROM DocumentFolder";
    }

    public void deleteFolders(List<Long> folderIds) {
        DeleteBuilder<DocumentFolder, Long> deleteBuilder = deleteBuilder();
        try {
            // Deletes the complement of the list: with folders 1, 2 and 3 stored and ids [1, 3]
            // passed, only folder 2 is removed.
            deleteBuilder.where().not().in("DocumentFolderID", folderIds);
            PreparedDelete<DocumentFolder> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete DocumentFolder entries", e);
        }
    }
}
