/*
 * Fetches the ActionCategoryRoleRestriction rows that apply to the logged-in user, through a
 * lazily created singleton DAO. The public method reads the user's specific-role map from
 * CmoApplication and passes its key set to the private overload, which selects rows whose
 * SpecificRoleID is any of those ids.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ActionCategoryRoleRestriction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public class ActionCategoryRoleRestrictionHelper extends CMOBaseDaoImpl<ActionCategoryRoleRestriction, String> {
	
	private ActionCategoryRoleRestrictionHelper(ConnectionSource connectionSource, Class<ActionCategoryRoleRestriction> persistentClass) throws SQLException {
		super(connectionSource, persistentClass);		
	}
	
	private static CMOBaseDaoImpl instance;


	public static synchronized ActionCategoryRoleRestrictionHelper getInstance() {
		if (instance == null) {
			// A SQLException here becomes IllegalStateException and leaves instance null, so the
			// next call retries.
			try {
				instance = new ActionCategoryRoleRestrictionHelper(HelperFactory
						.getHelper().getConnectionSource(), ActionCategoryRoleRestriction.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}
		}

		return (ActionCategoryRoleRestrictionHelper) instance;
	}
	
	
	public List<ActionCategoryRoleRestriction> getAllowedActionCategories() {
		CmoApplication cmoApplication = CmoApplication.getInstance();
		
		// The role map's keys are the role ids; its values are not used.
		Set<Long> userRoles = cmoApplication.getLoggedInUser().getUsersSpecificRoles().keySet();
		
		return getAllowedActionCategories(userRoles);
	}

	/**
	 * Query failures are rethrown unchecked, so callers do not handle SQLException.
	 */
	private List<ActionCategoryRoleRestriction> getAllowedActionCategories(Set<Long> roleIdSet) {
		
		try {
			return queryBuilder()
					.where()
					.in("SpecificRoleID", roleIdSet)
					.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get ActionCategoryRoleRestriction entries", e);
		}
	}
}
