/*
 * Reads AuditeeUserGroup rows through a shared ORMLite DAO that a synchronized getInstance creates
 * on first use. The two finders filter a single column with an equality test and turn
 * SQLExceptions into IllegalStateException. The public constants name the table and its columns
 * for query building.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Description: helper class for AuditeeUserGroup entity
 */
public class AuditeeUserGroupHelper extends CMOBaseDaoImpl<AuditeeUserGroup, Long> {
    /**
     * Column names must match the mapped entity columns, or queries that use them fail at run time
     * with SQLException.
     */
    public static final String TABLE_NAME = "AuditeeUserGroup";
    public static final String COLUMN_USER_GROUP_ID = "UserGroupID";
    public static final String COLUMN_AUDITEE_ID = "AuditeeID";
    public static final String COLUMN_GROUP_ID = "GroupID";
    @SuppressWarnings("unused")
    public static final String COLUMN_SPECIFIC_ROLE_CODE = "SpecificRoleCode";

    /**
     * Created on the first getInstance call and reused after it.
     */
    private static CMOBaseDaoImpl instance;

    public static synchronized AuditeeUserGroupHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeUserGroupHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeUserGroup.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeUserGroupHelper) instance;
    }

    private AuditeeUserGroupHelper(ConnectionSource connectionSource, Class<AuditeeUserGroup> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Returns every row whose AuditeeID equals the argument, or an empty list when none match.
     */
    public List<AuditeeUserGroup> getByAuditeeId(String auditeeId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDITEE_ID, auditeeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditee user group entries", e);
        }
    }

    /**
     * Filters on the GroupID column, not UserGroupID, and returns an empty list when no row
     * matches.
     */
    public List<AuditeeUserGroup> getByGroupId(long userGroupId) {
        try {
            return queryBuilder().where().eq(COLUMN_GROUP_ID, userGroupId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cennot get group id", e);
        }
    }
}
