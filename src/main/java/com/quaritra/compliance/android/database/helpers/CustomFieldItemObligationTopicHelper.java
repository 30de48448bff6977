/*
 * Provides one shared DAO for the link rows between custom field items and obligation topics. The
 * class adds no queries of its own; callers use the base DAO methods on the instance that
 * getInstance returns.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemObligationTopic;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomFieldItemObligationTopicHelper extends  CMOBaseDaoImpl<CustomFieldItemObligationTopic,Long> {
		
	
		private static CMOBaseDaoImpl instance;
	    
	    private CustomFieldItemObligationTopicHelper(ConnectionSource cs, Class<CustomFieldItemObligationTopic> clazz) throws SQLException {
	        super(cs, clazz);
	    }

	    /**
	     * Synchronized lazy creation on HelperFactory's connection source. If construction fails,
	     * an IllegalStateException is thrown and instance stays null, so the next call retries.
	     */
	    public static synchronized CustomFieldItemObligationTopicHelper getInstance() {
	        if (instance == null) {
	            try {
	                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
	                instance = new CustomFieldItemObligationTopicHelper(cs, CustomFieldItemObligationTopic.class);
	            } catch (SQLException sqle) {
	                throw new IllegalStateException("cannot create helper instance", sqle);
	            }
	        }
	        return (CustomFieldItemObligationTopicHelper) instance;
	    }
	    
	   
}
