/*
 * Reads, counts and deletes FindingHyperlink rows by finding id through one shared ORMLite DAO
 * that getInstance builds on first use. Every query filters on the FindingID column, and some also
 * require IsDeleted = false. Rows can be removed in two ways: deleteAllForFinding loads the
 * matching rows and deletes them as a collection, while deleteByFinding sends a single prepared
 * DELETE. Each SQLException is rethrown as an unchecked IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FindingHyperlinkHelper extends CMOBaseDaoImpl<FindingHyperlink, String> {

    /**
     * Shared DAO, created on first use. It is typed as the base class, so getInstance casts it
     * back, and it stays null until a construction succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private FindingHyperlinkHelper(ConnectionSource connectionSource, Class<FindingHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized, so concurrent first calls build only one DAO. If construction throws, the
     * field stays null, the next call tries again, and the SQLException is rethrown as
     * IllegalStateException.
     */
    public static synchronized FindingHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingHyperlinkHelper(HelperFactory.getHelper().getConnectionSource(), FindingHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingHyperlinkHelper) instance;
    }

    /**
     * With withSynced false, an AND clause drops rows flagged IsDeleted. With true, every row for
     * the finding comes back, deleted or not.
     */
    public List<FindingHyperlink> getByFindingId(String findingId, boolean withSynced) {
        List<FindingHyperlink> list = null;

        Where<FindingHyperlink, String> where = queryBuilder().where();

        try {
            where.eq("FindingID", findingId);

            if (!withSynced) {
                where.and().eq("IsDeleted", false);
            }

            list = where.query();

        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks by finding", e);
        }

        return list;
    }

    public void deleteAllForFinding(String findingId) {
        try {
            // Runs a SELECT and then deletes the loaded rows as a collection, so it takes two
            // round trips. deleteByFinding does the same work in one statement, and neither method
            // filters on IsDeleted.
            delete(queryBuilder().where().eq("FindingID", findingId).query());

        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete all finding's hyperlinks", e);
        }
    }

    /**
     * Counts non-deleted records with chosen finding id.
     *
     * @param findingId id of finding record.
     * @return number of non-deleted records for the finding with specified id.
     */
    int countByFindingId(String findingId) {
        // countOf returns a long, which the return statement narrows to int with a plain cast.
        long result;

        try {
            result = queryBuilder().where().eq("FindingID", findingId).and().
                    eq("IsDeleted", false).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count hyperlinks");
        }

        return (int) result;
    }

    public void deleteByFinding(String findingId) {
        DeleteBuilder<FindingHyperlink, String> deleteBuilder = deleteBuilder();

        try {
            deleteBuilder.where().eq("FindingID", findingId);
            // Preparing the builder turns the FindingID condition into one DELETE statement, so
            // the rows are removed without being loaded first.
            PreparedDelete<FindingHyperlink> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingConfidentialUser entries", e);
        }
    }

    /**
     * Read all finding hyperlink entries for given finding ids.
     */
    public List<FindingHyperlink> getByFindingIdList(List<String> findingIds) {
        try {
            // Matches any row whose FindingID appears in the given list, including rows flagged
            // IsDeleted.
            return queryBuilder().where().
                    in("FindingID", findingIds).query();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
