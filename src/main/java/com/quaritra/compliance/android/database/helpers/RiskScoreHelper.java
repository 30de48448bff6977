/*
 * Provides one shared DAO for RiskScore rows and a lookup of the single score that matches a
 * consequence and likelihood pair. Callers get the object through getInstance, which builds it
 * from the shared connection source on first use, and then run queries on it.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RiskScore;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class RiskScoreHelper extends CMOBaseDaoImpl<RiskScore, String>
{
    /**
     * Typed as the base class and cast back on return; it stays null until the first successful
     * getInstance call.
     */
    private static CMOBaseDaoImpl instance;
    /**
     * Synchronized so that concurrent first calls build only one helper. If a SQLException occurs
     * during construction, instance stays null and the error surfaces as IllegalStateException, so
     * a later call tries again.
     */
    public static synchronized RiskScoreHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new RiskScoreHelper(HelperFactory.getHelper().getConnectionSource(), RiskScore.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (RiskScoreHelper)instance;
    }

    private RiskScoreHelper(ConnectionSource connectionSource, Class<RiskScore> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public RiskScore getByConsequenceAndLikelihood(String consequenceID, String likelihoodID)
    {
        // Both eq calls are made on this same Where and then combined by and(...) into one AND
        // condition. queryForFirst returns the first matching row, or null when none match.
        Where<RiskScore, String> where = queryBuilder().where();
        try
        {
            return where.and
                    (
                            where.eq("ConsequenceID", consequenceID),
                            where.eq("LikelihoodID", likelihoodID)
                    )
                    .queryForFirst();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot get riskScrore", e);
        }
    }
}
