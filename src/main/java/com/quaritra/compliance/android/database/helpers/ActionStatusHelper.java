/*
 * Gives one lazily built ORMLite DAO for ActionStatus rows, keyed by Long, and three lookups on
 * ActionStatusID. getByActionWorkflowStepList gathers the status ID of each workflow step and
 * fetches them all in one IN query. getOverdueStatus returns one row for an ID, and
 * getByActionStatusId returns a list for it. The first getInstance call needs
 * HelperFactory.getHelper() to supply a connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionStatus;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ActionStatus table helper
 */

public class ActionStatusHelper extends CMOBaseDaoImpl<ActionStatus, Long> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionStatusHelper(ConnectionSource connectionSource, Class<ActionStatus> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionStatusHelper getInstance() {

                // Created once under the class lock; a failed construction leaves instance null
                // for a retry and surfaces as an unchecked IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionStatusHelper(HelperFactory.getHelper().getConnectionSource(), ActionStatus.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionStatusHelper)instance;
        }

	// Get ActionStatus objects for a List of ActionWorkflowSteps
	public List<ActionStatus> getByActionWorkflowStepList(List<ActionWorkflowStep> steps) {

		// Generate list of action status identifiers
		List<Long> statusIds = new ArrayList<>();
		for( ActionWorkflowStep step:steps ) {
			// Duplicate IDs stay in the list, but IN matches each row once: steps with IDs 3, 3
			// and 5 yield rows 3 and 5, in no order tied to the steps.
			statusIds.add(Long.valueOf(step.actionStatusId));
		}

		// Query matching ActionStatus entries
		try {
			QueryBuilder<ActionStatus, Long> builder = queryBuilder();
			builder.where().in("ActionStatusID",statusIds);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionStatus entries",e);
		}
	}

	// Get single ActionStatus given an ActionStatusId
	public ActionStatus getOverdueStatus(long statusId) {

		try {
			QueryBuilder<ActionStatus, Long> builder = queryBuilder();
			builder.where().eq("ActionStatusID",statusId);

			// Gives the first match, or null when no row has this ID; a SQLException is printed
			// and also ends in null below.
			return builder.queryForFirst();

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	List<ActionStatus> getByActionStatusId(long actionStatusId) {
		try {
			QueryBuilder<ActionStatus, Long> builder = queryBuilder();
			// IN with a single value acts as equality, giving a list that is empty when no row has
			// this ID.
			builder.where().in("ActionStatusID", Long.valueOf(actionStatusId));

			return builder.query();

		} catch (SQLException e) {
			throw new IllegalStateException("cannot get ActionStatus entries by ActionStatusId", e);
		}
	}
}
