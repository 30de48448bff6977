/*
 * Gives one lazily built ORMLite DAO for ActionWorkflow rows, keyed by String, and reads the
 * defaultActionStatusId of one workflow found by its ActionWorkflowID. The first getInstance call
 * needs HelperFactory.getHelper() to supply a connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflow;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import timber.log.Timber;

/**
 * ActionWorkflow table helper
 */

public class ActionWorkflowHelper extends CMOBaseDaoImpl<ActionWorkflow, String> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowHelper(ConnectionSource connectionSource, Class<ActionWorkflow> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowHelper getInstance() {

                // Built once under the class lock; if construction throws, instance stays null and
                // the next call retries.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflow.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowHelper)instance;
        }
	
	// Get initial status for supplied work flow
	public long getDefaultActionStatusId(String actionWorkflowId) {
		
		try {
			
			QueryBuilder<ActionWorkflow, String> builder = queryBuilder();
			builder.where().eq("ActionWorkflowID", actionWorkflowId);
			// A matching row must exist: with none, queryForFirst gives null and the field read
			// throws NullPointerException, which the SQLException handler does not catch.
			return builder.queryForFirst().defaultActionStatusId;

		} catch (SQLException e) {
			e.printStackTrace();
			Timber.e(e);
		}

		// Reached only after a SQLException, which is printed and logged through Timber before 1
		// is returned.
		return 1;
	}
	
}
