/*
 * Loads every CustomName row and copies each row's item id and name into the static CustomNames
 * registry. The DAO is created once on first use. getCustomNames has to run before code that reads
 * names from CustomNames, or those names are not there yet.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomName;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomNameHelper extends CMOBaseDaoImpl<CustomName, Long> {
	
	private CustomNameHelper(ConnectionSource cs, Class<CustomName> clazz)
			throws SQLException {
		super(cs, clazz);
	}
	
	private static CMOBaseDaoImpl instance;
	
	/**
	 * Synchronized lazy creation. A construction failure throws IllegalStateException and keeps
	 * instance null, so the next call tries again.
	 */
	public static synchronized CustomNameHelper getInstance() {
        if (instance == null) {
            try {
                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
                instance = new CustomNameHelper(cs, CustomName.class);
            } catch (SQLException sqle) {
                throw new IllegalStateException("cannot create helper instance", sqle);
            }
        }
        return (CustomNameHelper) instance;
    }

	/**
	 * Despite its name, this returns nothing. It reads all rows and puts each one into CustomNames
	 * keyed by itemId, so calling it again copies the same rows again.
	 */
	public void getCustomNames() {
		List<CustomName> customNames = this.queryForAll();	
    	for(CustomName cn : customNames){
    		CustomNames.put(cn.itemId, cn.itemName);
    	}
	}
}
