/*
 * Reads UserCompetence rows for a user through one shared DAO. getInstance creates it lazily with
 * the object cache disabled, so each query returns objects freshly read from the database.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserCompetenceHelper extends CMOBaseDaoImpl<UserCompetence, String>
{
    private static CMOBaseDaoImpl instance;

    public static synchronized UserCompetenceHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new UserCompetenceHelper(HelperFactory.getHelper().getConnectionSource(), UserCompetence.class);
                // Set right after construction and before the instance is stored for return, so
                // every caller gets a helper with the cache already off.
                instance.setObjectCache(false);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (UserCompetenceHelper)instance;
    }

    private UserCompetenceHelper(ConnectionSource connectionSource, Class<UserCompetence> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Returns all competences with this UserID, or an empty list when the user has none; a query
     * failure surfaces as IllegalStateException.
     */
    public List<UserCompetence> getByUserId(long userId)
    {
        try
        {
            return queryBuilder().where().eq("UserID", userId).query();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot get UsserCompetence by UserId", e);
        }
    }
}
