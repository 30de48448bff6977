/*
 * Gives shared access to the ActionPriority table with a Long key. It adds no queries of its own,
 * so callers use the inherited DAO methods. getInstance lazily builds the one instance on the
 * helper factory's connection source and turns a construction SQLException into an
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionPriority;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link ActionPriority} dictionary.
 */
public class ActionPriorityHelper extends CMOBaseDaoImpl<ActionPriority, Long> {
    private static CMOBaseDaoImpl instance;

    private ActionPriorityHelper(ConnectionSource connectionSource, Class<ActionPriority> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionPriorityHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionPriorityHelper(HelperFactory.getHelper().getConnectionSource(), ActionPriority.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ActionPriorityHelper) instance;
    }
}
