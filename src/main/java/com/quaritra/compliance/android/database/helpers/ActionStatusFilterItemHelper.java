/*
 * Gives one lazily built ORMLite DAO for ActionStatusFilterItem rows, keyed by String, through
 * getInstance. It also has a package-private query that lists only the items with a positive
 * ActionStatusID. The first getInstance call needs HelperFactory.getHelper() to supply a
 * connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionStatusFilterItem;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionStatusFilterItem table helper
 */

public class ActionStatusFilterItemHelper extends CMOBaseDaoImpl<ActionStatusFilterItem, String> {

	// Table column names
	private static final String COLUMN_ACTION_STATUS_ID = "ActionStatusID";

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionStatusFilterItemHelper(ConnectionSource connectionSource, Class<ActionStatusFilterItem> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionStatusFilterItemHelper getInstance() {

                // Synchronized lazy creation: a failed construction leaves instance null, so a
                // later call retries, and the SQLException reaches callers as an unchecked
                // IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionStatusFilterItemHelper(HelperFactory.getHelper().getConnectionSource(), ActionStatusFilterItem.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionStatusFilterItemHelper)instance;
        }

	// Get action statuses
	List<ActionStatusFilterItem> getActionStatuses() {

		try{
			QueryBuilder<ActionStatusFilterItem, String> builder = queryBuilder();
			// Strictly greater than zero, so for IDs 0, 1 and 2 only the rows with 1 and 2 come
			// back; negative IDs are left out too.
			builder.where().gt(COLUMN_ACTION_STATUS_ID, 0);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get statuses",e);
		}
	}
}
