/*
 * Gives one lazily built ORMLite DAO for ActionStatusFilter rows, keyed by String, shared by all
 * callers through getInstance. getStatusFilters runs a filtered select over the table. The two
 * static methods store and fetch one ActionStatusFilter in a DataBundle under a single fixed key.
 * The first getInstance call needs HelperFactory.getHelper() to supply a connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionStatusFilter;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionStatusFilter table helper
 */

public class ActionStatusFilterHelper extends CMOBaseDaoImpl<ActionStatusFilter, String> {

	// Table column names
	private static final String COLUMN_ACTION_STATUS_FILTER_ID = "ActionStatusFilterID";

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionStatusFilterHelper(ConnectionSource connectionSource, Class<ActionStatusFilter> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionStatusFilterHelper getInstance() {

                // Built on the first call only, and synchronized so concurrent first calls create
                // one DAO; if construction throws, instance stays null and the next call tries
                // again.
                if( instance == null ) {
                        try {
                                instance = new ActionStatusFilterHelper(HelperFactory.getHelper().getConnectionSource(), ActionStatusFilter.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionStatusFilterHelper)instance;
        }

	// Get status filters
	// Exclude blank ActionStatusFilterID from results
	public List<ActionStatusFilter> getStatusFilters() {

		try{
			QueryBuilder<ActionStatusFilter, String> builder = queryBuilder();
			// Rows whose ID is the empty string fail NOT (ID = ''), and a NULL ID also fails it
			// under SQL null logic, so neither comes back.
			builder.where().not().eq(COLUMN_ACTION_STATUS_FILTER_ID, "");

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get status filter",e);
		}
	}

	// DataBundle serializer for ActionStatusFilter
	static public void putObjectToBundle(DataBundle bundle, ActionStatusFilter item) {
		bundle.putObject("ActionStatusFilter",item);
	}

	// DataBundle deserializer for ActionStatusFilter
	static public ActionStatusFilter getObjectFromBundle(DataBundle bundle) {
		// The cast expects what putObjectToBundle stored under the same key; a value of another
		// type there throws ClassCastException.
		return (ActionStatusFilter)bundle.getObject("ActionStatusFilter");
	}
}
