/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRulePriority links, stored as
 * ActionWorkflowRuleActionPriority rows keyed by Integer, and lists the rows tied to one
 * ActionWorkflowRule. getInstance builds the DAO on its first call from the connection source of
 * HelperFactory.getHelper(), so that helper must be ready by then; every later call returns the
 * same object.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionPriority;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleActionPriority table helper
 */

public class ActionWorkflowRuleActionPriorityHelper extends CMOBaseDaoImpl<ActionWorkflowRuleActionPriority, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleActionPriorityHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleActionPriority> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleActionPriorityHelper getInstance() {

                // Synchronized so only one DAO is ever built; when construction throws, instance
                // stays null, a later call retries, and callers see the SQLException wrapped in
                // IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleActionPriorityHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleActionPriority.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleActionPriorityHelper)instance;
        }

	// Get ActionWorkflowRuleActionPriority entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleActionPriority> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleActionPriority entries
		try {
			QueryBuilder<ActionWorkflowRuleActionPriority, Integer> builder = queryBuilder();
			// Matches on ActionWorkflowRuleID and returns all linked rows, or an empty list when
			// the rule has none.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleActionPriority entries",e);
		}
	}
}
