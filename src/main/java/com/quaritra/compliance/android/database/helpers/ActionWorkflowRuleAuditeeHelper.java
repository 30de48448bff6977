/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleAuditee rows, keyed by Integer, and
 * lists the rows that belong to one ActionWorkflowRule. getInstance creates the DAO on its first
 * call from the connection source of HelperFactory.getHelper(), which must be ready by then; later
 * calls reuse it.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleAuditee;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleAuditee table helper
 */

public class ActionWorkflowRuleAuditeeHelper extends CMOBaseDaoImpl<ActionWorkflowRuleAuditee, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleAuditeeHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleAuditee> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleAuditeeHelper getInstance() {

                // Synchronized lazy creation: a failed construction leaves instance null so the
                // next call retries, and the SQLException reaches callers as an unchecked
                // IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleAuditeeHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleAuditee.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleAuditeeHelper)instance;
        }

	// Get ActionWorkflowRuleAuditee entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleAuditee> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleAuditee entries
		try {
			QueryBuilder<ActionWorkflowRuleAuditee, Integer> builder = queryBuilder();
			// Returns every row whose ActionWorkflowRuleID equals the argument, or an empty list
			// when none does.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleAuditee entries",e);
		}
	}
}
