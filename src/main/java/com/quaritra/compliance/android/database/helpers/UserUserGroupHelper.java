/*
 * Lazily creates one shared DAO for UserUserGroup link rows and looks them up by user group ID:
 * from one ID, from a list of IDs, or from the userGroupId values of AuditeeUserGroup records.
 * getByAuditeeGroups is the only query method that checks for null or empty input; it then returns
 * a new empty list without touching the database. The other list query passes its argument
 * straight to an IN clause. All queries turn SQLException into IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class UserUserGroupHelper extends CMOBaseDaoImpl<UserUserGroup, Integer> {

    public static final String TABLE_NAME = "UserUserGroup";

    public static final String COLUMN_USER_ID = "UserID";
    public static final String COLUMN_USER_GROUP_ID = "UserGroupID";

	/**
	 * Declared with the base DAO type; getInstance casts it back to this class.
	 */
	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized so concurrent first calls share one DAO; if construction fails, instance stays
	 * null and a later call retries.
	 */
	public static synchronized UserUserGroupHelper getInstance() {
		if (instance == null) {
			try {
				instance = new UserUserGroupHelper(HelperFactory.getHelper().getConnectionSource(), UserUserGroup.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create dao", e);
			}
		}
		return (UserUserGroupHelper) instance;
	}

	private UserUserGroupHelper(ConnectionSource connectionSource, Class<UserUserGroup> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * For groups whose IDs are "A", "B", "A", the query becomes IN ("A", "B", "A") and returns the
	 * links of groups A and B, each row once.
	 */
	List<UserUserGroup> getByAuditeeGroups(List<AuditeeUserGroup> groups) {
		// Skips the database for null or empty input and returns a list the caller can modify.
		if (groups == null || groups.isEmpty()) {
			return new ArrayList<>();
		}
		// IDs are gathered in the order of the groups; a null element in the list throws
		// NullPointerException.
		List<String> userGroupIds = new ArrayList<>();
		for (AuditeeUserGroup group : groups) {
			userGroupIds.add(group.userGroupId);
		}

		try {
			return queryBuilder().where().in(COLUMN_USER_GROUP_ID, userGroupIds).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get userusergroups", e);
		}
	}

	List<UserUserGroup> getUserUserGroupsByUserGroupId(String id) {
		try {
			return queryBuilder().where().eq(COLUMN_USER_GROUP_ID, id).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get user user group", e);
		}
	}

    /**
     * Public counterpart that takes raw IDs and does no null or empty check.
     */
    public List<UserUserGroup> getListByUserGroupId(List<String> userGroupIDs) {
        try {
            return queryBuilder().where().in(COLUMN_USER_GROUP_ID, userGroupIDs).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get user user group by user group id", e);
        }
    }

}
