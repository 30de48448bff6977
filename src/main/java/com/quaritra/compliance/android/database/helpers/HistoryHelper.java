/*
 * Looks up History rows attached to an action through one shared ORMLite DAO keyed by String.
 * History rows point at the action through the ObjectGuidID column, which the lookup matches
 * against the action's actionId, and a SQLException is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.History;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class HistoryHelper extends CMOBaseDaoImpl<History, String> {

    /**
     * Lazily created shared DAO that stays null until a construction succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private HistoryHelper(final ConnectionSource connectionSource, final Class<History> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so only one DAO is built. On failure, the next call retries construction.
     */
    public static synchronized HistoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new HistoryHelper(HelperFactory.getHelper().getConnectionSource(), History.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (HistoryHelper) instance;
    }

    /**
     * Takes the whole Action but reads only its actionId, so a null action fails before any query
     * runs.
     */
    public List<History> getHistoryByActionId(Action action) {
        List<History> histories;
        Where<History, String> where = queryBuilder().where();
        try {
            where.eq("ObjectGuidID", action.actionId);
            histories = where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query standalone attachment", e);
        }
        return histories;
    }

}
