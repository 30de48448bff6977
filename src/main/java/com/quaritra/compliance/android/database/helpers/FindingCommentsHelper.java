/*
 * Reads and deletes the comment rows of findings in the local database, always selecting them by
 * the finding id column, either for one finding or for a list of findings at once. A single lazily
 * built instance over the HelperFactory connection source serves all callers, and every
 * SQLException is rethrown as an unchecked IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingComments;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link FindingComments} class: the comments of a finding.
 */
public class FindingCommentsHelper extends CMOBaseDaoImpl<FindingComments, String> {
    private static CMOBaseDaoImpl instance;

    private FindingCommentsHelper(ConnectionSource connectionSource, Class<FindingComments> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; a failed construction leaves the field null, so the next call
     * retries.
     */
    public static synchronized FindingCommentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingCommentsHelper(HelperFactory.getHelper().getConnectionSource(), FindingComments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingCommentsHelper) instance;
    }

    private static final String COLUMN_FINDING_ID = FindingComments.COL_FINDING;

    /**
     * All comment rows whose finding column equals the id; an id with no rows gives an empty list.
     */
    public List<FindingComments> getByFindingId(String findingId) {
        try {
            return queryBuilder().where().eq(COLUMN_FINDING_ID, findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingComments entries of finding", e);
        }
    }

    /**
     * Rows of the given findings; an empty id list gives an empty result.
     */
    public List<FindingComments> getByFindingIdList(List<String> findingIds) {
        try {
            return queryBuilder().where().in(COLUMN_FINDING_ID, findingIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingComments entries of findings", e);
        }
    }

    /**
     * Deletes every row of the finding.
     */
    public void deleteByFinding(String findingId) {
        // The delete builder is filtered on the finding column and run as one prepared delete, so
        // rows of other findings are left untouched.
        DeleteBuilder<FindingComments, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_FINDING_ID, findingId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingComments entries", e);
        }
    }
}
