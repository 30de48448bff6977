/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleHoursType rows, keyed by Integer. It
 * adds no queries of its own, so callers use the methods inherited from CMOBaseDaoImpl. The first
 * getInstance call needs HelperFactory.getHelper() to supply a connection source.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleHoursType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * ActionWorkflowRuleHoursType table helper
 */

public class ActionWorkflowRuleHoursTypeHelper extends CMOBaseDaoImpl<ActionWorkflowRuleHoursType, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

	// Constructor
	private ActionWorkflowRuleHoursTypeHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleHoursType> type) throws SQLException {
		super(connectionSource, type);
	}

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleHoursTypeHelper getInstance() {

                // Built once under the class lock; if construction throws, instance stays null so
                // a later call retries, and callers see an IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleHoursTypeHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleHoursType.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleHoursTypeHelper)instance;
        }
}
