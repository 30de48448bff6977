/*
 * Provides one shared ORMLite DAO for HoursType rows keyed by String. It adds no queries of its
 * own, so callers use the inherited base operations on the instance that getInstance returns.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.HoursType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link HoursType} class.
 */
public class HoursTypeHelper extends CMOBaseDaoImpl<HoursType, String> {

    /**
     * Stays null until the first successful getInstance call.
     */
    private static CMOBaseDaoImpl instance;

    private HoursTypeHelper(ConnectionSource connectionSource, Class<HoursType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy construction. A SQLException leaves the field null and is rethrown as
     * IllegalStateException.
     */
    public static synchronized HoursTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new HoursTypeHelper(HelperFactory.getHelper().getConnectionSource(), HoursType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (HoursTypeHelper) instance;
    }
}
