/*
 * Offers a shared ORMLite DAO for Country rows with no extra queries. A synchronized getInstance
 * creates it from HelperFactory's connection source on first use and reports a creation failure as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Country;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for Country entity
 * <p/>
 * *************************************************************
 */
public class CountryHelper extends CMOBaseDaoImpl<Country, Long> {
    private static CMOBaseDaoImpl instance;

    private CountryHelper(ConnectionSource connectionSource, Class<Country> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * The null check and the assignment run under the class lock, so every caller gets the same
     * DAO.
     */
    public static synchronized CountryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CountryHelper(HelperFactory.getHelper().getConnectionSource(), Country.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CountryHelper) instance;
    }
}
