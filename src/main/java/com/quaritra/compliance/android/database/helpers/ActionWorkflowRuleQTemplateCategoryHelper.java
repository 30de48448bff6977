/*
 * Gives one lazily built ORMLite DAO for ActionWorkflowRuleQTemplateCategory rows, keyed by
 * Integer, and lists the rows that belong to one ActionWorkflowRule. getInstance builds the DAO on
 * its first call from the connection source of HelperFactory.getHelper(), so that helper must be
 * ready by then; later calls reuse the same object.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * ActionWorkflowRuleQTemplateCategory table helper
 */

public class ActionWorkflowRuleQTemplateCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplateCategory, Integer> {

        // Helper singleton instance
   	private static CMOBaseDaoImpl instance;

        // Singleton getInstance()
        public static synchronized ActionWorkflowRuleQTemplateCategoryHelper getInstance() {

                // synchronized makes concurrent first calls build one DAO; if construction throws,
                // instance stays null so a later call retries, and the SQLException reaches
                // callers as an unchecked IllegalStateException.
                if( instance == null ) {
                        try {
                                instance = new ActionWorkflowRuleQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplateCategory.class);
                        } catch( SQLException e ) {
                                throw new IllegalStateException("cannot create DAO",e);
                        }
                }

                return (ActionWorkflowRuleQTemplateCategoryHelper)instance;
        }

	// Constructor
	private ActionWorkflowRuleQTemplateCategoryHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleQTemplateCategory> type) throws SQLException {
		// The constructor is private, so getInstance is the only way to obtain this DAO.
		super(connectionSource, type);
	}

	// Get ActionWorkflowRuleQTemplateCategory entries associated with ActionWorkflowRule
	public List<ActionWorkflowRuleQTemplateCategory> getByActionWorkflowRule(String actionWorkflowRuleId) {

		// Query matching ActionWorkflowRuleQTemplateCategory entries
		try {
			QueryBuilder<ActionWorkflowRuleQTemplateCategory, Integer> builder = queryBuilder();
			// Equality on ActionWorkflowRuleID returns every linked row, or an empty list when the
			// rule has none.
			builder.where().eq("ActionWorkflowRuleID",actionWorkflowRuleId);

			return builder.query();

		} catch( SQLException e ) {
			throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries",e);
		}
	}

}
