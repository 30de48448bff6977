/*
 * Gives access to Bulletin rows through a shared ORMLite DAO and selects the bulletins whose end
 * date is still ahead. getInstance creates the DAO once under synchronization and turns off its
 * object cache. getActualBulletins compares against the current time.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Bulletin;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Helper class for Bulletin entity
 */
public class BulletinHelper extends CMOBaseDaoImpl<Bulletin, Long> {
    private static CMOBaseDaoImpl instance;

    private BulletinHelper(ConnectionSource connectionSource, Class<Bulletin> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized BulletinHelper getInstance() {
        if (instance == null) {
            try {
                instance = new BulletinHelper(HelperFactory.getHelper().getConnectionSource(), Bulletin.class);
                // With the object cache off, each query builds new Bulletin objects instead of
                // reusing ones already loaded by this DAO.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (BulletinHelper) instance;
    }

    public List<Bulletin> getActualBulletins() {
        // Taken once, so all rows in one call are compared with the same instant.
        final Date currentDate = new Date();
        try {
            // gt is strict: a bulletin whose EndDate equals the current instant is excluded, as is
            // one with a null EndDate.
            return queryBuilder().where().gt("EndDate", currentDate).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant find action bulletins for activity", e);
        }
    }
}
