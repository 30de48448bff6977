/*
 * Reads, counts and deletes attachment rows tied to findings, through one DAO that is built on
 * first use. getInstance creates that DAO on the app-wide connection source and reuses it
 * afterwards. Lookups match the finding column, either for a list of findings or for one. The
 * count also skips rows flagged as deleted, while the delete removes all of a finding's rows
 * whether flagged or not. SQL errors are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link FindingAttachment} class: files attached to findings.
 */
public class FindingAttachmentHelper extends CMOBaseDaoImpl<FindingAttachment, String> {
    /**
     * The single shared DAO, set only in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private FindingAttachmentHelper(ConnectionSource connectionSource, Class<FindingAttachment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls share one DAO. A failed build leaves it null for a
     * retry.
     */
    public static synchronized FindingAttachmentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), FindingAttachment.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingAttachmentHelper) instance;
    }

    private static final String COLUMN_FINDING_ID = FindingAttachment.COL_FINDING;
    private static final String COLUMN_IS_DELETED = FindingAttachment.COL_IS_DELETED;

    /**
     * Rows of the given findings; an empty id list gives an empty result.
     */
    public List<FindingAttachment> getByFindingIdList(List<String> findingIds) {
        try {
            // Matches rows of every listed finding in one IN query. Rows of different findings
            // come back mixed in one list.
            return queryBuilder().where().in(COLUMN_FINDING_ID, findingIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingAttachment entries of findings", e);
        }
    }

    /**
     * Counts the finding's attachments that are not flagged deleted.
     */
    long countByFindingId(String findingId) {
        // countOf issues a COUNT query, so no rows are loaded. Since the flag is compared with
        // eq(false), a row whose flag is NULL is not counted either, because NULL never equals
        // false in SQL.
        try {
            return queryBuilder().where()
                    .eq(COLUMN_FINDING_ID, findingId)
                    .and().eq(COLUMN_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count attachments of finding", e);
        }
    }

    /**
     * Deletes every row of the finding.
     */
    public void deleteByFinding(String findingId) {
        DeleteBuilder<FindingAttachment, String> builder = deleteBuilder();
        try {
            // The filter is set before prepare and ignores the deleted flag, so flagged and
            // unflagged rows of the finding are removed alike. Without the filter, every row of
            // the table would be deleted.
            builder.where().eq(COLUMN_FINDING_ID, findingId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingAttachment entries", e);
        }
    }
}
