/*
 * Loads auditees from the local database and carries them between callers inside a DataBundle.
 * Static methods store and read one auditee and one auditee list under fixed bundle keys. The
 * instance methods, reached through the DAO that getInstance creates on first use, fetch auditees
 * by id, by finding, by group, by modification date or by heat-map file. The group queries nest
 * sub-queries built from the UserUserGroup and AuditeeUserGroup helpers into one SQL statement.
 * SQL failures are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link Auditee} class.
 */
public class AuditeeHelper extends CMOBaseDaoImpl<Auditee, String> {
    /**
     * Single DAO instance for the process. It is assigned only in getInstance under the class
     * lock.
     */
    private static CMOBaseDaoImpl instance;

    private AuditeeHelper(ConnectionSource connectionSource, Class<Auditee> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The lock keeps concurrent first calls from building two DAOs. If construction throws,
     * nothing is stored, so a later call retries.
     */
    public static synchronized AuditeeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeHelper(HelperFactory.getHelper().getConnectionSource(), Auditee.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeHelper) instance;
    }

    /**
     * The put and get methods must use the same key for a value to round-trip through the bundle.
     * Renaming a key makes data stored under the old one unreachable.
     */
    private static final String KEY_OBJECT = "Auditee";
    private static final String KEY_LIST = "Auditees";

    private static final String COLUMN_AUDITEE_ID = Auditee.COL_ID;
    private static final String COLUMN_MODIFIED_DATE_TIME = Auditee.COL_MODIFIED_DATE;
    private static final String COLUMN_HEATMAP_UPLOADED_FILE_ID = Auditee.COL_HEATMAP_FILE;

    /**
     * Pairs with getObjectFromBundle, which reads the same KEY_OBJECT entry.
     */
    public static void putObjectToBundle(DataBundle bundle, Auditee auditee) {
        bundle.putObject(KEY_OBJECT, auditee);
    }

    /**
     * Null when the bundle holds no auditee.
     */
    public static Auditee getObjectFromBundle(DataBundle bundle) {
        return (Auditee) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<Auditee> auditees) {
        bundle.putList(KEY_LIST, auditees);
    }

    /**
     * Null when no list has been stored yet.
     */
    public static List<Auditee> getListFromBundle(DataBundle bundle) {
        return (List<Auditee>) bundle.getList(KEY_LIST);
    }

    /**
     * Same lookup as queryForId; null when absent.
     */
    public Auditee getByAuditeeId(String auditeeId) {
        return queryForId(auditeeId);
    }

    public Auditee getByFinding(Finding finding) {
        // The finding's auditeeId is used as the primary key. The result is null when that auditee
        // is not stored locally.
        return queryForId(finding.auditeeId);
    }

    /**
     * The auditees of the group that the user sees: those linked to the group through an
     * AuditeeUserGroup whose user group holds the user.
     */
    public List<Auditee> getAuditeeList(long userId, long groupId) {
        try {
            // Innermost sub-query: selects only the user group ids that the user belongs to, so it
            // can feed an IN clause.
            QueryBuilder<UserUserGroup, Integer> userGroups = UserUserGroupHelper.getInstance().queryBuilder();
            userGroups.selectColumns(UserUserGroupHelper.COLUMN_USER_GROUP_ID)
                    .where().eq(UserUserGroupHelper.COLUMN_USER_ID, userId);
            // Middle sub-query: selects the auditee ids that the group links through any of the
            // user's user groups.
            QueryBuilder<AuditeeUserGroup, Long> auditeeGroups = AuditeeUserGroupHelper.getInstance().queryBuilder();
            auditeeGroups.selectColumns(AuditeeUserGroup.COL_AUDITEE_ID)
                    .where().eq(AuditeeUserGroup.COL_GROUP_ID, groupId)
                    .and().in(AuditeeUserGroup.COL_USER_GROUP_ID, userGroups);
            // The outer query keeps the auditees whose id is in the middle sub-query, and all
            // three levels run as one statement. Example: user 5 is in user groups 7 and 9, and
            // group 3 links auditee A through user group 7 and auditee B through user group 8;
            // only A is returned.
            return queryBuilder().where().in(COLUMN_AUDITEE_ID, auditeeGroups).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditees of group for user", e);
        }
    }

    /**
     * The auditees linked to the group. Without a real group (-1 = no group, -2 = all groups)
     * every auditee is returned.
     */
    public List<Auditee> getByGroupId(long groupId) {
        // Every negative id takes this path, not only -1 and -2.
        if (groupId < 0) {
            return queryForAll();
        }
        try {
            QueryBuilder<AuditeeUserGroup, Long> auditeeGroups = AuditeeUserGroupHelper.getInstance().queryBuilder();
            // Unlike getAuditeeList, this sub-query ignores user groups, so every auditee linked
            // to the group qualifies, whoever the user is.
            auditeeGroups.selectColumns(AuditeeUserGroup.COL_AUDITEE_ID)
                    .where().eq(AuditeeUserGroup.COL_GROUP_ID, groupId);
            return queryBuilder().where().in(COLUMN_AUDITEE_ID, auditeeGroups).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditees of group", e);
        }
    }

    public List<Auditee> queryForIds(Collection<String> auditeeIds) {
        try {
            // An IN filter on the primary key. Ids that are not stored are simply absent from the
            // result, and no ordering is applied to follow the input collection.
            return queryBuilder().where().in(COLUMN_AUDITEE_ID, auditeeIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditees by ids", e);
        }
    }

    /**
     * The auditees changed after the date, to upload; a null date means all of them.
     */
    public List<Auditee> queryForExport(Date modified) {
        if (modified == null) {
            return queryForAll();
        }
        try {
            // The comparison is strict, so an auditee modified exactly at the given date is not
            // exported.
            return queryBuilder().where().gt(COLUMN_MODIFIED_DATE_TIME, modified).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditees to export", e);
        }
    }

    /**
     * Auditees with an uploaded heat map file.
     */
    public List<Auditee> queryForHeatMap() {
        try {
            // An auditee qualifies when its heat-map file id column holds any non-null value.
            return queryBuilder().where().isNotNull(COLUMN_HEATMAP_UPLOADED_FILE_ID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditees with heat map", e);
        }
    }
}
