/*
 * Gives one shared DAO for RiskLevel rows and finds the level whose LowValue to HighValue range
 * contains a RiskScore's score. Both bounds are inclusive, and the first matching row is returned.
 * Query failures are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RiskLevel;
import com.quaritra.compliance.android.database.entities.RiskScore;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RiskLevelHelper extends CMOBaseDaoImpl<RiskLevel, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * Returns the helper entity.
     */
    public static synchronized RiskLevelHelper getInstance() {
        // Created on first use under the class lock. If construction fails, the field stays null
        // and a later call retries.
        if (instance == null) {
            try {
                instance = new RiskLevelHelper(HelperFactory.getHelper()
                        .getConnectionSource(), RiskLevel.class);
            } catch (final SQLException e) {
                throw new IllegalStateException("cannot create dao", e);

            }
        }
        return (RiskLevelHelper) instance;
    }

    private RiskLevelHelper(ConnectionSource connectionSource,
                            Class<RiskLevel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * riskScore must be non-null because its score is read directly. Returns null when no range
     * contains the score.
     */
    public RiskLevel getLevelForScore(RiskScore riskScore) {
        RiskLevel riskLevel = null;
        Where<RiskLevel, String> where = queryBuilder().where();
        try {
            where.and(
                    where.ge("HighValue", riskScore.score),
                    where.le("LowValue", riskScore.score)
            );
            riskLevel = where.queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get riskLevel", e);
        }
        return riskLevel;
    }

}
