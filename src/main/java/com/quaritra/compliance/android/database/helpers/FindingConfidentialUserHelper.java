/*
 * Looks up and removes the confidential-user rows attached to findings, always keyed on the
 * finding id column. Queries for one finding use an equality match, queries for many use an IN
 * over the given ids, and deletion runs one prepared statement over the same column. The helper is
 * a lazily created singleton over the HelperFactory connection source, and database errors surface
 * as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link FindingConfidentialUser} class: the users allowed to see a confidential finding.
 */
public class FindingConfidentialUserHelper extends CMOBaseDaoImpl<FindingConfidentialUser, String> {
    private static CMOBaseDaoImpl instance;

    private FindingConfidentialUserHelper(ConnectionSource connectionSource, Class<FindingConfidentialUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls share one DAO; the cast back is needed because
     * the field is typed as the base DAO.
     */
    public static synchronized FindingConfidentialUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingConfidentialUserHelper(HelperFactory.getHelper().getConnectionSource(), FindingConfidentialUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingConfidentialUserHelper) instance;
    }

    private static final String COLUMN_FINDING_ID = FindingConfidentialUser.COL_FINDING_ID;

    /**
     * Every confidential-user row of the finding; when there are none the result is an empty list.
     */
    public List<FindingConfidentialUser> getByFindingId(String findingId) {
        try {
            return queryBuilder().where().eq(COLUMN_FINDING_ID, findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingConfidentialUser entries of finding", e);
        }
    }

    /**
     * Rows of the given findings; an empty id list gives an empty result.
     */
    public List<FindingConfidentialUser> getByFindingIdList(List<String> findingIds) {
        try {
            return queryBuilder().where().in(COLUMN_FINDING_ID, findingIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingConfidentialUser entries of findings", e);
        }
    }

    /**
     * Deletes every row of the finding.
     */
    public void deleteByFinding(String findingId) {
        // A fresh builder per call, because a builder keeps the where clause set on it; the
        // prepared statement removes only this finding's rows.
        DeleteBuilder<FindingConfidentialUser, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_FINDING_ID, findingId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingConfidentialUser entries", e);
        }
    }
}
