/*
 * Reads the link rows between custom field items and audit question templates through one shared
 * DAO that is built on first use. CustomFieldItemHelper.getByUniqueQTemplateId calls
 * getByQtemplateId to collect item ids. The links are keyed by the template's unique string id,
 * not by its numeric row id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditQTemplate;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomFieldItemAuditQTemplateHelper extends CMOBaseDaoImpl<CustomFieldItemAuditQTemplate, Long> {
	 private static CMOBaseDaoImpl instance;
	 
	 /**
	  * Synchronized lazy creation. On a SQLException, instance stays null and an
	  * IllegalStateException is thrown, so the next call retries.
	  */
	 public static synchronized CustomFieldItemAuditQTemplateHelper getInstance() {
		 if (instance == null) {
	            try {
	                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
	                instance = new CustomFieldItemAuditQTemplateHelper(cs, CustomFieldItemAuditQTemplate.class);
	            } catch (SQLException sqle) {
	                throw new IllegalStateException("cannot create helper instance", sqle);
	            }
	        }
		 return (CustomFieldItemAuditQTemplateHelper) instance;
	}
	 
	private CustomFieldItemAuditQTemplateHelper(ConnectionSource cs, Class<CustomFieldItemAuditQTemplate> clazz) throws SQLException {
		super(cs, clazz);
	}

	/**
	 * Package-private. Matches the UniqueTemplateID column against the given string and returns
	 * all matching links. Query failures are rethrown as IllegalStateException.
	 */
	List<CustomFieldItemAuditQTemplate> getByQtemplateId(String string) {
		try {
			return this.queryBuilder().where().eq("UniqueTemplateID", string).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get CustomFieldItemAuditQTemplate entries", e);
		}
	}
	

}
