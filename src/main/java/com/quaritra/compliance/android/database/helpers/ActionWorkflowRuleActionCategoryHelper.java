/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleActionCategory rows, keyed by Integer,
 * and lists the rows that belong to one ActionWorkflowRule. getInstance builds the DAO on its
 * first call from the connection source of HelperFactory.getHelper(), so that helper must be ready
 * by then; later calls reuse the same object.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionCategory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleActionCategory table helper
 */

public class ActionWorkflowRuleActionCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleActionCategory, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleActionCategoryHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleActionCategory> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleActionCategoryHelper getInstance() {

                // synchronized makes concurrent first calls build one DAO; if construction throws,
                // instance stays null so a later call retries, and the SQLException reaches
                // callers as an unchecked IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleActionCategory.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleActionCategoryHelper)instance;
        }

	// Get ActionWorkflowRuleActionCategory entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleActionCategory> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleActionCategory entries
		try {
			QueryBuilder<ActionWorkflowRuleActionCategory, Integer> builder = queryBuilder();
			// Equality on ActionWorkflowRuleID returns every linked row, or an empty list when the
			// rule has none.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries",e);
		}
	}
}
