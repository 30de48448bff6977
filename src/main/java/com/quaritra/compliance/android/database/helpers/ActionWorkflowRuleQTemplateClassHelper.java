/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleQTemplateClass rows, keyed by Integer,
 * and lists the rows tied to one ActionWorkflowRule. getInstance creates the DAO on its first call
 * from the connection source of HelperFactory.getHelper(), which must be ready by then; every
 * later call returns the same object.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateClass;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleQTemplateClass table helper
 */

public class ActionWorkflowRuleQTemplateClassHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplateClass, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleQTemplateClassHelper getInstance() {

                // Synchronized lazy creation: a failed construction leaves instance null for the
                // next call to retry, and the SQLException surfaces as an unchecked
                // IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleQTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplateClass.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleQTemplateClassHelper)instance;
        }

	// Constructor
	private ActionWorkflowRuleQTemplateClassHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleQTemplateClass> type) throws SQLException {
		// The constructor is private, so instances come only from getInstance.
		super(connectionSource, type);
	}

	// Get ActionWorkflowRuleQTemplateClass entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleQTemplateClass> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleQTemplateClass entries
		try {
			QueryBuilder<ActionWorkflowRuleQTemplateClass, Integer> builder = queryBuilder();
			// Matches on ActionWorkflowRuleID and returns all linked rows, or an empty list when
			// none exist.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries",e);
		}
	}

}
