/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleFindingCategory rows, keyed by Integer,
 * and lists the rows that belong to one ActionWorkflowRule. getInstance builds the DAO on its
 * first call from the connection source of HelperFactory.getHelper(), so that helper must be ready
 * by then; every later call returns the same object.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleFindingCategory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleFindingCategory table helper
 */

public class ActionWorkflowRuleFindingCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleFindingCategory, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleFindingCategoryHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleFindingCategory> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleFindingCategoryHelper getInstance() {

                // synchronized keeps concurrent first calls from building two DAOs; if
                // construction throws, instance stays null so a later call retries, and the
                // SQLException reaches callers as an unchecked IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleFindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleFindingCategory.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleFindingCategoryHelper)instance;
        }

	// Get ActionWorkflowRuleFindingCategory entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleFindingCategory> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleFindingCategory entries
		try {
			QueryBuilder<ActionWorkflowRuleFindingCategory, Integer> builder = queryBuilder();
			// Equality on ActionWorkflowRuleID returns all linked rows, or an empty list when the
			// rule has none.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleFindingCategory entries",e);
		}
	}
}
