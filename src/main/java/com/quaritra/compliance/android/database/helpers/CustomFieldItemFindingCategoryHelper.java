/*
 * Reads the link rows between custom field items and finding categories through one shared DAO
 * that is built on first use. CustomFieldItemHelper.getByFindingCategory uses the links returned
 * here to gather item ids before loading the items themselves.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.android.utils.Commons;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public  class CustomFieldItemFindingCategoryHelper extends CMOBaseDaoImpl<CustomFieldItemFindingCategory, Long> {

   private static CMOBaseDaoImpl instance;
    
    private CustomFieldItemFindingCategoryHelper(ConnectionSource cs, Class<CustomFieldItemFindingCategory> clazz) throws SQLException {
        super(cs, clazz);
    }

    /**
     * Synchronized so concurrent first calls create one DAO. A construction failure is rethrown as
     * IllegalStateException and leaves instance null for the next attempt.
     */
    public static synchronized CustomFieldItemFindingCategoryHelper getInstance() {
        if (instance == null) {
            try {
                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
                instance = new CustomFieldItemFindingCategoryHelper(cs, CustomFieldItemFindingCategory.class);
            } catch (SQLException sqle) {
                throw new IllegalStateException("cannot create helper instance", sqle);
            }
        }
        return (CustomFieldItemFindingCategoryHelper) instance;
    }

	/**
	 * Package-private. Returns all links whose FindingCategoryID equals the id. A SQLException
	 * becomes the IllegalStateException that Commons.getISException builds for this entity.
	 */
	List<CustomFieldItemFindingCategory> getByFindingCategory(long findingCategoryId) {
		try{
			return queryBuilder().where().eq("FindingCategoryID", findingCategoryId).query();
		}catch (SQLException e) {
			throw Commons.getISException(CustomFieldItemFindingCategory.class, e);
		}
	}
	
}
