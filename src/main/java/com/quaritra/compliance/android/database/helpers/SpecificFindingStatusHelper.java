/*
 * Supplies a single shared DAO for SpecificFindingStatus rows keyed by integer id. It adds no
 * queries of its own, so callers use the inherited DAO methods after calling getInstance.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.SpecificFindingStatus;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SpecificFindingStatusHelper extends CMOBaseDaoImpl<SpecificFindingStatus,Integer>
{
    /**
     * Held as the base type and cast back in getInstance; null until the first successful
     * construction.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * The first caller builds the helper from the connection source of HelperFactory's helper. If
     * construction throws a SQLException, it becomes an IllegalStateException and instance stays
     * null.
     */
    public static synchronized SpecificFindingStatusHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new SpecificFindingStatusHelper(HelperFactory.getHelper().getConnectionSource(), SpecificFindingStatus.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificFindingStatusHelper)instance;
    }

    private SpecificFindingStatusHelper(ConnectionSource connectionSource, Class<SpecificFindingStatus> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
}
