/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRule rows, keyed by String. It replaces
 * queryForAll so that every caller of it gets the rules sorted by Priority. The first getInstance
 * call needs HelperFactory.getHelper() to supply a connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRule;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRule table helper
 */

public class ActionWorkflowRuleHelper extends CMOBaseDaoImpl<ActionWorkflowRule, String> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleHelper(ConnectionSource connectionSource, Class<ActionWorkflowRule> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleHelper getInstance() {

                // Built once under the class lock; a failed build leaves instance null for a
                // retry.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRule.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleHelper)instance;
        }

	// Get rules in priority order
	@Override
	public List<ActionWorkflowRule> queryForAll() {

        	try{
			QueryBuilder<ActionWorkflowRule, String> builder = queryBuilder();

			// Order the results by priority
			builder.orderBy("Priority",true);

			// The builder sorts ascending, so rules with Priority 3, 1 and 2 come back as 1, 2, 3;
			// rules with equal Priority have no set order.
			return builder.query();

        	} catch( SQLException e ) {
			// The override declares no checked SQLException, so a query failure reaches callers as
			// an unchecked IllegalStateException.
			throw new IllegalStateException("cannot get rules",e);
        	}
	}
}
