/*
 * Provides data access for Document rows through one lazily created instance on the shared
 * connection source. Most methods filter on IsDeleted, IsHyperlink, DocumentFolderID and the path
 * columns with ORMLite where builders, to list or count documents at root level, in a folder, for
 * an auditee or for download. Others join to QuestionDocument with raw SQL, map document ids to
 * modification times, or look up a stored path. Counts come from countOf as a long and are
 * narrowed to int.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.quaritra.compliance.android.utils.Commons;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentHelper extends CMOBaseDaoImpl<Document, Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Public, unlike the other helpers' constructors, so instances can also be built outside
     * getInstance.
     */
    public DocumentHelper(ConnectionSource connectionSource, Class<Document> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A construction failure becomes IllegalStateException and leaves
     * instance null for a retry.
     */
    public static synchronized DocumentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DocumentHelper(HelperFactory.getHelper().getConnectionSource(), Document.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (DocumentHelper) instance;
    }

    public List<Document> getByAuditQuestion(AuditQuestion auditQuestion) {

        // Joins each document to its QuestionDocument links and keeps those whose QuestionID
        // equals the audit question id after both are upper-cased, so the match ignores letter
        // case.
        String query = SqlQueryHelper.selectAll("Document") +  " INNER JOIN QuestionDocument AQD ON Document.DocumentID = AQD.DocumentID WHERE UPPER(AQD.QuestionID) = UPPER("+ Commons.getQuotedString(auditQuestion.auditQuestionId) + ")";
        try {
            GenericRawResults<Document> result = queryRaw(query, getRawRowMapper());
            return result.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get documents", e);
        }
    }

    /**
     * Return amount of the documents which are not marked as deleted or hyperlinks.
     */
    public int getDocumentsCount() {
        long numberOfRecords;
        try {
            Where<Document, Long> where = queryBuilder().where();
            where.eq("IsHyperlink", false).and().eq("IsDeleted", false);
            // countOf yields a long, which the return statement narrows to int.
            numberOfRecords = where.countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return (int)numberOfRecords;
    }

    /**
     * Uses the same filter as getDocumentsCount but returns the rows instead of their count.
     */
    public List<Document> getDocumentFiles() {
        List<Document> result;
        try {
            result = queryBuilder().where().eq("IsHyperlink", false).and().eq("IsDeleted", false)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Narrows the getDocumentFiles filter to rows with no HyperlinkUrl and a non-null
     * DocumentPath.
     */
    public List<Document> getDocumentsFilesToDownload() {
        List<Document> result;
        try {
            result = queryBuilder().where().eq("IsHyperlink", false).and().eq("IsDeleted", false)
                    .and().isNull("HyperlinkUrl").and().isNotNull("DocumentPath").query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public List<Document> getRootDocuments() {
        List<Document> result;
        try {
            Where<Document, Long> where = queryBuilder().where();
            // The clauses are pushed onto the one Where in argument order and combined by and/or.
            // The result is: not deleted AND no folder AND ((DocumentPath and LocalFilePath both
            // set) OR IsHyperlink). Unlike getByFolder, empty path strings pass here.
            result = where.and(where.eq("IsDeleted", false), where.isNull("DocumentFolderID"),
                    where.or(where.and(where.isNotNull("DocumentPath"), where.isNotNull("LocalFilePath")),
                            where.eq("IsHyperlink", true))).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public List<Document> getByFolder(Long folderId) {
        List<Document> result;
        Where<Document, Long> where = queryBuilder().where();
        try {
            // All clauses are built on the same Where. LIKE with no wildcard matches only the empty
            // string, so the not-like clauses reject blank paths that IS NOT NULL lets through; a
            // hyperlink needs no file.
            result = where.and(
                    where.eq("IsDeleted", false),
                    where.eq("DocumentFolderID", folderId),
                    where.or(where.and(
                            where.isNotNull("DocumentPath"),
                            where.not().like("DocumentPath", ""),
                            where.isNotNull("LocalFilePath"),
                            where.not().like("LocalFilePath", "")),
                            where.eq("IsHyperlink", true))
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public List<Document> getDocumentsForAuditeeId(String auditeeId) {
        List<Document> result;
        Where<Document, Long> where = queryBuilder().where();
        try {
            // There is no IsDeleted filter, so the auditee's deleted documents are returned too.
            result = where.eq("AuditeeID", auditeeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Counts non-deleted documents with both paths set, in any folder. A hyperlink without paths
     * is not counted, though getRootDocuments and getByFolder list it.
     */
    public int getAllDocumentsCount() {
        long numberOfRecords = 0;
        try {
            Where<Document, Long> where = queryBuilder().where();
            where.eq("IsDeleted", false)
                    .and().isNotNull("DocumentPath")
                    .and().isNotNull("LocalFilePath");

            numberOfRecords = where.countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return (int)numberOfRecords;
    }

    /**
     * Applies the getAllDocumentsCount rules within one folder. The result can therefore differ
     * from the size of getByFolder, which also lists hyperlinks and rejects empty path strings.
     */
    public int getDocumentCountForFolder(long folderId) {
        long numberOfRecords;
        try {
            Where<Document, Long> where = queryBuilder().where();
            where.eq("IsDeleted", false).and()
                    .eq("DocumentFolderID", folderId).and()
                    .isNotNull("DocumentPath").and()
                    .isNotNull("LocalFilePath");

            numberOfRecords = where.countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return (int) numberOfRecords;
    }

    public Map<String, Date> getAllDocumentsModifiedDateTime() {
        Map<String, Date> result = new HashMap<>();
        GenericRawResults<Object[]> rawResults;
        try {
            DataType[] dataTypes = new DataType[]{DataType.STRING, DataType.DATE_LONG};
            rawResults = queryRaw(getAllDocumentsModifiedDateTimeQuery(), dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Documents modified date/time", e);
        }
        if (rawResults == null) {
            return result;
        }
        // A null id or date in any row aborts the read with an exception.
        for (Object[] record : rawResults) {
            if (record[0] != null && record[1] != null)
                result.put(record[0].toString(),(Date) record[1]);
            else
                throw new IllegalStateException("cannot get Documents modified date/time");
        }

        return result;
    }

    private String getAllDocumentsModifiedDateTimeQuery() {
        // IsNew = 0 leaves new documents out of the map.
        return "SELECT DocumentID, ModifiedDateTime FROM Document WHERE IsNew = 0";
    }

    public String getLocalPathByDocumentId(long documentId) {
        Document document;
        try {
            document = queryBuilder().where().eq("DocumentID", documentId).queryForFirst();
        } catch (SQLException ex) {
            throw new IllegalStateException("cannot get documents",ex);
        }
        // An unknown id yields an empty string instead of null.
        if (document == null)
            return "";
        return document.getLocalPath();
    }
}
