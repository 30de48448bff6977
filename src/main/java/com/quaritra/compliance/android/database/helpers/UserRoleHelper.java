/*
 * Lazily creates one shared DAO for UserRole rows and selects those rows by specific role ID,
 * either one ID or several. The public column-name constants hold the names the queries filter on,
 * so renaming a column means changing them here. Every query turns SQLException into
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class UserRoleHelper extends CMOBaseDaoImpl<UserRole, Long> {

    public static final String TABLE_NAME = "UserRole";

    public static final String COLUMN_USER_ID = "UserID";
    public static final String COLUMN_SPECIFIC_ROLE_ID = "SpecificRoleID";

	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized lazy creation; a failed construction leaves instance null, so a later call
	 * retries instead of returning a broken DAO.
	 */
	public static synchronized UserRoleHelper getInstance() {
		if (instance == null) {
			try {
				instance = new UserRoleHelper(HelperFactory.getHelper().getConnectionSource(), UserRole.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create dao", e);
			}
		}
		return (UserRoleHelper) instance;
	}

	private UserRoleHelper(ConnectionSource connectionSource, Class<UserRole> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Package-private single-ID lookup using equality on SpecificRoleID.
	 */
	List<UserRole> getBySpecificRoleId(long specificRoleId) {
		try {
			return queryBuilder().where().eq(COLUMN_SPECIFIC_ROLE_ID, specificRoleId).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot find user roles by specific role id", e);
		}
	}

    /**
     * Uses an IN clause, so a row matches when its SpecificRoleID equals any element; for [3, 7,
     * 3] the rows with ID 3 or 7 come back, each row once.
     */
    public List<UserRole> getBySpecificRolesIds(List<Long> list) {
        try {
            return queryBuilder().where().in(COLUMN_SPECIFIC_ROLE_ID, list).query();
        } catch (SQLException e) {
			throw new IllegalStateException("cannot get user roles entries", e);
        }
    }

	/**
	 * A null argument throws NullPointerException, because toString is called on it before the
	 * query is built.
	 */
	public List<UserRole> getUserRoleBySpecificRolesIds(String specificRoleIIDs) {
		try {
			return queryBuilder().where().in(COLUMN_SPECIFIC_ROLE_ID, specificRoleIIDs.toString()).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get user roles entries", e);
		}
	}
}
