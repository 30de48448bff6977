/*
 * Provides a single shared ORMLite DAO for LossType rows keyed by String. It adds no queries of
 * its own, so callers use the inherited base operations on the instance that getInstance returns.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.LossType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link LossType} class.
 */
public class LossTypeHelper extends CMOBaseDaoImpl<LossType, String> {

    /**
     * Null until getInstance builds the DAO without error, then reused on every later call.
     */
    private static CMOBaseDaoImpl instance;

    private LossTypeHelper(ConnectionSource connectionSource, Class<LossType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy construction. A SQLException leaves the field null and is rethrown as
     * IllegalStateException.
     */
    public static synchronized LossTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new LossTypeHelper(HelperFactory.getHelper().getConnectionSource(), LossType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (LossTypeHelper) instance;
    }
}
