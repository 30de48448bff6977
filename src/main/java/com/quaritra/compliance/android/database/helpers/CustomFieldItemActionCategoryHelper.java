/*
 * Reads the link rows between custom field items and action categories through one shared DAO that
 * is built on first use. CustomFieldItemHelper.getByActionCategory calls this helper to collect
 * item ids, then loads the matching items itself.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemActionCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomFieldItemActionCategoryHelper extends  CMOBaseDaoImpl<CustomFieldItemActionCategory,Long> {
	
	private static CMOBaseDaoImpl instance;
	private CustomFieldItemActionCategoryHelper(ConnectionSource cs, Class<CustomFieldItemActionCategory> clazz) throws SQLException {
		super(cs, clazz);
	}

	/**
	 * Synchronized lazy creation on HelperFactory's connection source. A failed construction
	 * leaves instance null and throws IllegalStateException, so a later call retries.
	 */
	public static synchronized CustomFieldItemActionCategoryHelper getInstance(){
		if(instance == null){
			try {
				ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
				instance = new CustomFieldItemActionCategoryHelper(cs,  CustomFieldItemActionCategory.class);
			}
			catch(SQLException sqle){
				throw new IllegalStateException("cannot create helper instance", sqle);
			}
		}
		return (CustomFieldItemActionCategoryHelper) instance;
	}

	/**
	 * Package-private and used by CustomFieldItemHelper. Returns every link row whose
	 * ActionCategoryID equals the id, possibly an empty list. A SQLException becomes an
	 * IllegalStateException rather than a null result.
	 */
	List<CustomFieldItemActionCategory> getByActionCategory(long actionCategoryID) {
		try {
			return this.queryBuilder().where().eq("ActionCategoryID", actionCategoryID).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get CustomFieldItemActionCategory entries by actionCategoryId", e);
		}
	}
	

}
