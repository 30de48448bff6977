/*
 * Offers a single shared DAO for SystemLanguage rows, with a lookup that returns the first row
 * whose LanguageID matches.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.SystemLanguage;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SystemLanguageHelper extends CMOBaseDaoImpl<SystemLanguage,Long>
{


    private static CMOBaseDaoImpl instance;

    /**
     * Builds the helper once from the shared connection source. A construction SQLException
     * becomes IllegalStateException and leaves instance null, so the next call tries again.
     */
    public static synchronized SystemLanguageHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new SystemLanguageHelper(HelperFactory.getHelper().getConnectionSource(), SystemLanguage.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SystemLanguageHelper)instance;
    }

    private SystemLanguageHelper(ConnectionSource connectionSource, Class<SystemLanguage> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the first row with this LanguageID, or null when none matches. A query failure
     * becomes IllegalStateException.
     */
    public SystemLanguage getSystemLanguage(Long languageID)
    {
        try
        {
            return queryBuilder()
                    .where().eq("LanguageID", languageID)
                    .queryForFirst();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("failed to get SystemLanguage by language id", e);
        }
    }
}
