/*
 * Gives shared ORMLite access to FindingRecommendation rows, keyed by Integer, that belong to a
 * question template. A lazily built singleton serves callers that read a template's
 * recommendations and callers that remove them by template id with a single prepared DELETE. A
 * SQLException from either operation becomes an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingRecommendation;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link FindingRecommendation} class.
 */
public class FindingRecommendationHelper extends CMOBaseDaoImpl<FindingRecommendation, Integer> {

    /**
     * Holds the single DAO; it stays null until getInstance constructs it without error.
     */
    private static CMOBaseDaoImpl instance;

    private FindingRecommendationHelper(ConnectionSource connectionSource, Class<FindingRecommendation> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so the first concurrent callers share one DAO; a failed construction leaves the
     * field null for a later retry.
     */
    public static synchronized FindingRecommendationHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingRecommendationHelper(HelperFactory.getHelper().getConnectionSource(), FindingRecommendation.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingRecommendationHelper) instance;
    }

    public List<FindingRecommendation> getByQTemplate(QTemplate template) {
        try {
            // Filters on the QTemplateID column using the template's qTemplateId field, so the
            // template argument must not be null.
            return queryBuilder().where().eq("QTemplateID", template.qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingRecommendation entries", e);
        }
    }

    public void deleteByTemplate(long templateId) {
        DeleteBuilder<FindingRecommendation, Integer> deleteBuilder = deleteBuilder();

        try {
            // Matches every recommendation of the template, and prepare turns it into one DELETE
            // that removes them without loading them first.
            deleteBuilder.where().eq("QTemplateID", templateId);
            PreparedDelete<FindingRecommendation> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingRecommendation entries", e);
        }
    }
}
