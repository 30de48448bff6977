/*
 * Lazily creates one shared DAO for UserJobTitle rows and offers lookups that filter those rows by
 * job title ID or by user ID. Callers get the DAO through getInstance, which builds it on first
 * use from the application's connection source. Each query turns a checked SQLException into an
 * unchecked IllegalStateException, so callers need no try blocks.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.UserJobTitle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserJobTitleHelper extends CMOBaseDaoImpl<UserJobTitle, Long> {

	/**
	 * Declared with the base DAO type, so getInstance casts it back; it is never cleared here, so
	 * every caller shares one instance.
	 */
	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized so two first calls cannot each build a DAO; if construction throws, instance
	 * stays null and the next call tries again.
	 */
	public static synchronized UserJobTitleHelper getInstance() {
		if (instance == null) {
			try {
				instance = new UserJobTitleHelper(HelperFactory.getHelper().getConnectionSource(), UserJobTitle.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create dao", e);
			}
		}
		return (UserJobTitleHelper) instance;
	}

	private UserJobTitleHelper(ConnectionSource connectionSource, Class<UserJobTitle> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Package-private; returns every row whose JobTitleID equals the given string, or an empty
	 * list when none match.
	 */
	List<UserJobTitle> getByJobTitleId(String jobTitleId) {
		try {
			return queryBuilder().where().eq("JobTitleID", jobTitleId).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get UserJobTitle entries by jobtitle id", e);
		}
	}

	public List<UserJobTitle> getByUser(long userID){
		try {
			return queryBuilder().where().eq("UserID", userID).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get UserJobTitle entries", e);
		}
	}
}
