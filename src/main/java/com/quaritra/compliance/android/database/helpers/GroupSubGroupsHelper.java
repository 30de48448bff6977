/*
 * Exposes a single shared ORMLite DAO for GroupSubGroups rows keyed by Integer. It adds no queries
 * of its own, so callers use only the inherited base DAO operations on the instance that
 * getInstance returns.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.GroupSubGroups;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link GroupSubGroups} class.
 */
public class GroupSubGroupsHelper extends CMOBaseDaoImpl<GroupSubGroups, Integer> {

    /**
     * Null until the first successful getInstance call. After that, the same DAO is returned every
     * time.
     */
    private static CMOBaseDaoImpl instance;

    private GroupSubGroupsHelper(ConnectionSource connectionSource, Class<GroupSubGroups> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy construction. If the constructor throws, the field stays null and the
     * error is rethrown as IllegalStateException.
     */
    public static synchronized GroupSubGroupsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupSubGroupsHelper(HelperFactory.getHelper().getConnectionSource(), GroupSubGroups.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (GroupSubGroupsHelper) instance;
    }
}
