/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleGroup rows, keyed by Integer, and lists
 * the rows that belong to one ActionWorkflowRule. getInstance creates the DAO on its first call
 * from the connection source of HelperFactory.getHelper(), which must be ready by then; later
 * calls reuse it.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleGroup;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleGroup table helper
 */

public class ActionWorkflowRuleGroupHelper extends CMOBaseDaoImpl<ActionWorkflowRuleGroup, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleGroupHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleGroup> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleGroupHelper getInstance() {

                // Built once under the class lock; when construction throws, instance stays null
                // for a retry and callers see the SQLException wrapped in IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleGroupHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleGroup.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleGroupHelper)instance;
        }

	// Get ActionWorkflowRuleGroup entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleGroup> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleGroup entries
		try {
			QueryBuilder<ActionWorkflowRuleGroup, Integer> builder = queryBuilder();
			// Returns every row linked to this ActionWorkflowRuleID, or an empty list when none
			// is.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleGroup entries",e);
		}
	}
}
