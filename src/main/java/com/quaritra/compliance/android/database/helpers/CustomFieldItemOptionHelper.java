/*
 * Answers whether a given option is set for a custom field item. It reads CustomFieldItemOption
 * rows through one shared DAO that is built on first use. The public method takes the item entity
 * and passes its id to a private query that matches both the item id and the option id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.CustomFieldItemOption;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomFieldItemOptionHelper extends CMOBaseDaoImpl<CustomFieldItemOption, Long> {

	private static CMOBaseDaoImpl instance;

    private CustomFieldItemOptionHelper(ConnectionSource cs, Class<CustomFieldItemOption> clazz) throws SQLException {
        super(cs, clazz);
    }

    /**
     * Synchronized so only one DAO exists. A SQLException during construction becomes an
     * IllegalStateException and leaves instance null.
     */
    public static synchronized CustomFieldItemOptionHelper getInstance() {
        if (instance == null) {
            try {
                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
                instance = new CustomFieldItemOptionHelper(cs, CustomFieldItemOption.class);
            } catch (SQLException sqle) {
                throw new IllegalStateException("cannot create helper instance", sqle);
            }
        }
        return (CustomFieldItemOptionHelper) instance;
    }

	/**
	 * Returns a boolean even though the name suggests a lookup. The result is true only when a
	 * matching row exists and its value is true.
	 */
	public boolean getByCustomFieldItemAndOption(CustomFieldItem customFieldItem,int optionId) {
		return getByCustomFieldItemAndOption(customFieldItem.customFieldItemId, optionId);
	}
	
	/**
	 * Filters on CustomFieldItemID and OptionID combined with AND, then takes the first match. If
	 * several rows match, only that first one decides the result.
	 */
	private boolean getByCustomFieldItemAndOption(long customFieldItemId, int optionID){
		try{
			Where<CustomFieldItemOption, Long> where = this.queryBuilder().where();
			where = where.eq("CustomFieldItemID", customFieldItemId);
			where = where.and(where, where.eq("OptionID", optionID));
			
			CustomFieldItemOption item = where.queryForFirst();
			// A missing row counts as false, so "not configured" and "configured as false" give
			// the same answer.
			return item != null && item.value;			
		}catch (SQLException e) {
			throw new IllegalStateException("cannot query custom field item option", e);
		}
	}
}
