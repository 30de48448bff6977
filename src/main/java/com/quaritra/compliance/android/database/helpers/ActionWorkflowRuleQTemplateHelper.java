/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleQTemplate rows, keyed by Integer, and
 * lists the rows that belong to one ActionWorkflowRule. getInstance builds the DAO on its first
 * call from the connection source of HelperFactory.getHelper(), so that helper must be ready by
 * then; later calls reuse it.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleQTemplate table helper
 */

public class ActionWorkflowRuleQTemplateHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplate, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleQTemplateHelper getInstance() {

                // Built once under the class lock; if construction throws, instance stays null so
                // a later call retries, and callers see the SQLException wrapped in
                // IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplate.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleQTemplateHelper)instance;
        }

	// Constructor
	private ActionWorkflowRuleQTemplateHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleQTemplate> type) throws SQLException {
		// The constructor is private, so getInstance is the only way to get this DAO.
		super(connectionSource, type);
	}

	// Get ActionWorkflowRuleQTemplate entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleQTemplate> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleQTemplate entries
		try {
			QueryBuilder<ActionWorkflowRuleQTemplate, Integer> builder = queryBuilder();
			// Returns every row whose ActionWorkflowRuleID equals the argument, or an empty list
			// when none does.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries",e);
		}
	}

}
