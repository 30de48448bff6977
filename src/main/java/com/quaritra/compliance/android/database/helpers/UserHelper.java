package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.CompanyEmailRecipientRole;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserJobTitle;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link User} class (table Users).
 */
public class UserHelper extends CMOBaseDaoImpl<User, Long> {
    private static CMOBaseDaoImpl instance;

    private UserHelper(ConnectionSource connectionSource, Class<User> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized UserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new UserHelper(HelperFactory.getHelper().getConnectionSource(), User.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (UserHelper) instance;
    }

    private static final String KEY_OBJECT = "User";

    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    private static final String NO_AUDITEE_ID = "238976ce-684e-486d-afe8-2075d6ee9366";
    private static final int EMAILABLE_USERS_PAGE = 100;

    private static final String COLUMN_USER_ID = User.COL_ID;
    private static final String COLUMN_LOGIN_NAME = User.COL_LOGIN_NAME;
    private static final String COLUMN_FIRST_NAME = User.COL_FIRST_NAME;
    private static final String COLUMN_LAST_NAME = User.COL_LAST_NAME;
    private static final String COLUMN_EMAIL = User.COL_EMAIL;
    private static final String COLUMN_ORIGINAL_USER_ID = User.COL_ORIGINAL_USER;
    private static final String COLUMN_CREATED_BY_USER_ID = User.COL_CREATED_BY_USER;

    /**
     * TypeOfUserID of the party-involved settings: any user.
     */
    private static final int TYPE_OF_USER_ALL = 0;
    /**
     * TypeOfUserID: users of the system itself (not created by another user).
     */
    private static final int TYPE_OF_USER_SYSTEM = 1;
    /**
     * TypeOfUserID: users created by another user.
     */
    private static final int TYPE_OF_USER_CREATED = 2;

    public static void putObjectToBundle(DataBundle bundle, User user) {
        bundle.putObject(KEY_OBJECT, user);
    }

    /**
     * Null when the bundle holds no user.
     */
    public static User getObjectFromBundle(DataBundle bundle) {
        return (User) bundle.getObject(KEY_OBJECT);
    }

    /**
     * The user with that login name, or null.
     */
    public User getUser(String loginName) {
        try {
            return queryBuilder().where().eq(COLUMN_LOGIN_NAME, new SelectArg(loginName)).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get user by login name", e);
        }
    }

    /**
     * Null when no user has that id.
     */
    public User getUserById(long userId) {
        return queryForId(userId);
    }

    /**
     * Users of the group and auditee, by name.
     */
    public List<User> getUsersByGroupAndAuditee(long groupId, String auditeeId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            inScope(builder.where(), groupId, auditeeId, null);
            return orderByName(builder).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get users of group and auditee", e);
        }
    }

    /**
     * Party-involved candidates of the advanced mode: the group and auditee users of the user
     * type, narrowed to a job title and to a specific role when these are given (null = any).
     */
    public List<User> getUsers(Long groupId, String auditeeId, int typeOfUserId, String jobTitleId, Long specificRoleId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            Where<User, Long> where = builder.where();
            inScope(where, groupId, auditeeId, null);
            ofType(where, typeOfUserId);
            // The pickers' "all" entries (the all-items GUID, role -2) filter nothing.
            if (jobTitleId != null && !ALL_AUDITEES_ID.equals(jobTitleId)) {
                List<Long> userIds = new ArrayList<>();
                for (UserJobTitle userJobTitle : UserJobTitleHelper.getInstance().getByJobTitleId(jobTitleId)) {
                    userIds.add(userJobTitle.userId);
                }
                where.and().in(COLUMN_USER_ID, userIds);
            }
            if (specificRoleId != null && specificRoleId >= 0) {
                List<Long> userIds = new ArrayList<>();
                for (UserRole userRole : UserRoleHelper.getInstance().getBySpecificRoleId(specificRoleId)) {
                    userIds.add(userRole.userId);
                }
                where.and().in(COLUMN_USER_ID, userIds);
            }
            return orderByName(builder).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get party involved users", e);
        }
    }

    /**
     * Party-involved candidates: the group and auditee users of the user type. When the party
     * involved is the reporter, only users whose roles allow creating events are offered, since
     * the first party becomes the audit's creator.
     */
    public List<User> getUsers(Long groupId, String auditeeId, boolean involvedPartyIsReporter, int typeOfUserId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            Where<User, Long> where = builder.where();
            inScope(where, groupId, auditeeId, null);
            ofType(where, typeOfUserId);
            if (involvedPartyIsReporter) {
                QueryBuilder<SpecificRole, Long> roles = SpecificRoleHelper.getInstance().queryBuilder();
                roles.selectColumns(SpecificRole.COL_ID).where().eq(SpecificRole.COL_ALLOW_CREATE_EVENT, true);
                QueryBuilder<UserRole, Long> userRoles = UserRoleHelper.getInstance().queryBuilder();
                userRoles.selectColumns(UserRole.COL_USER).where().in(UserRole.COL_SPECIFIC_ROLE, roles);
                where.and().in(COLUMN_USER_ID, userRoles);
            }
            return orderByName(builder).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get party involved users", e);
        }
    }

    public List<User> getAllUsersWithOriginalUserIDsNullAndCreatedByUserIDNotNull() {
        try {
            return queryBuilder().where()
                    .isNull(COLUMN_ORIGINAL_USER_ID)
                    .and().isNotNull(COLUMN_CREATED_BY_USER_ID)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get users created by users", e);
        }
    }

    /**
     * The users checked in advance as e-mail recipients: those with an e-mail address whose user
     * group is attached to the group and auditee under one of the company's e-mail recipient roles.
     */
    public List<User> getCheckedEmailToUsers(long groupId, String auditeeId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            Where<User, Long> where = builder.where();
            inScope(where, groupId, auditeeId, getEmailRecipientRoleIds());
            where.and().isNotNull(COLUMN_EMAIL).and().ne(COLUMN_EMAIL, "");
            return orderByName(builder).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get checked e-mail users", e);
        }
    }

    /**
     * One page (100 users from the offset) of the group and auditee users with an e-mail address.
     */
    public List<User> getEmailableUsers(int offset, long groupId, String auditeeId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            emailable(builder.where(), groupId, auditeeId);
            return orderByName(builder)
                    .limit((long) EMAILABLE_USERS_PAGE)
                    .offset((long) offset)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get e-mail users", e);
        }
    }

    /**
     * Size of the set paged by getEmailableUsers.
     */
    public long getEmailableUsersCount(long groupId, String auditeeId) {
        try {
            QueryBuilder<User, Long> builder = queryBuilder();
            emailable(builder.where(), groupId, auditeeId);
            return builder.countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count e-mail users", e);
        }
    }

    private static void emailable(Where<User, Long> where, long groupId, String auditeeId) throws SQLException {
        inScope(where, groupId, auditeeId, null);
        where.and().isNotNull(COLUMN_EMAIL).and().ne(COLUMN_EMAIL, "");
    }

    private static QueryBuilder<User, Long> orderByName(QueryBuilder<User, Long> builder) {
        return builder.orderBy(COLUMN_FIRST_NAME, true).orderBy(COLUMN_LAST_NAME, true);
    }

    /**
     * Starts the where with the users of the group and auditee: members of a user group that
     * AuditeeUserGroup attaches to them (under one of the roles, when roleCodes is given). A null
     * group or -1 / -2 means any group; a null auditee, the all-auditees id or the no-auditee id
     * means any auditee. Without any of these filters every user is in scope.
     */
    private static void inScope(Where<User, Long> where, Long groupId, String auditeeId, List<Long> roleCodes)
            throws SQLException {
        boolean byGroup = groupId != null && groupId >= 0;
        boolean byAuditee = auditeeId != null && !ALL_AUDITEES_ID.equals(auditeeId) && !NO_AUDITEE_ID.equals(auditeeId);
        if (!byGroup && !byAuditee && roleCodes == null) {
            where.isNotNull(COLUMN_USER_ID);
            return;
        }
        QueryBuilder<AuditeeUserGroup, Long> auditeeGroups = AuditeeUserGroupHelper.getInstance().queryBuilder();
        auditeeGroups.selectColumns(AuditeeUserGroup.COL_USER_GROUP_ID);
        Where<AuditeeUserGroup, Long> groupsWhere = auditeeGroups.where();
        int clauses = 0;
        if (byGroup) {
            groupsWhere.eq(AuditeeUserGroup.COL_GROUP_ID, groupId);
            clauses++;
        }
        if (byAuditee) {
            groupsWhere.eq(AuditeeUserGroup.COL_AUDITEE_ID, auditeeId);
            clauses++;
        }
        if (roleCodes != null) {
            groupsWhere.in(AuditeeUserGroup.COL_SPECIFIC_ROLE, roleCodes);
            clauses++;
        }
        if (clauses > 1) {
            groupsWhere.and(clauses);
        }
        QueryBuilder<UserUserGroup, Integer> members = UserUserGroupHelper.getInstance().queryBuilder();
        members.selectColumns(UserUserGroup.COL_USER).where().in(UserUserGroup.COL_USER_GROUP, auditeeGroups);
        where.in(COLUMN_USER_ID, members);
    }

    /**
     * And-s the TypeOfUserID filter of the party-involved settings onto the where.
     */
    private static void ofType(Where<User, Long> where, int typeOfUserId) throws SQLException {
        if (typeOfUserId == TYPE_OF_USER_ALL) {
            return;
        }
        if (typeOfUserId == TYPE_OF_USER_SYSTEM) {
            where.and().isNull(COLUMN_CREATED_BY_USER_ID);
        } else if (typeOfUserId == TYPE_OF_USER_CREATED) {
            where.and().isNotNull(COLUMN_CREATED_BY_USER_ID);
        }
    }

    /**
     * The specific role ids the company sends e-mails to.
     */
    private List<Long> getEmailRecipientRoleIds() throws SQLException {
        GenericRawResults<Object[]> results = queryRaw(
                "SELECT " + CompanyEmailRecipientRole.COL_SPECIFIC_ROLE + " FROM " + CompanyEmailRecipientRole.TABLE_NAME,
                new DataType[]{DataType.LONG});
        List<Long> ids = new ArrayList<>();
        for (Object[] row : results) {
            ids.add((Long) row[0]);
        }
        return ids;
    }
}
