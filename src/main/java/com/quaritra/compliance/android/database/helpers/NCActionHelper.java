/*
 * Holds one lazily created ORM data access object for NCAction rows, and select returns the first
 * row of the table with no filter.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.NCAction;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class NCActionHelper extends CMOBaseDaoImpl<NCAction, Integer> {
	private static CMOBaseDaoImpl instance = null;

	private NCActionHelper(ConnectionSource connectionSource,
			Class<NCAction> dataClass) throws SQLException 
	{
		super(connectionSource, dataClass);
	}
	
	/**
	 * Synchronized on the class so concurrent first calls create only one instance; a SQLException
	 * from construction is rethrown unchecked and leaves instance null.
	 */
	public static synchronized NCActionHelper getInstance()
	{
		try {
			if(instance == null)
				instance = new NCActionHelper(HelperFactory.getHelper().getConnectionSource(),NCAction.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao",e);
		}

		return (NCActionHelper)instance;
	}
	
	public NCAction select()
	{
		try {
			QueryBuilder<NCAction, Integer> qb = queryBuilder();
			// With no where clause this is the first row the database returns, or null for an
			// empty table.
			return qb.queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId ncAction row", e);
		}
	}
}
