/*
 * Selects question templates from the local database: the templates a user may start an audit
 * with, the active revision for a unique template id, and the records used to find template ids
 * that audits reference but that are not stored in full. getQTemplates builds one where clause
 * from up to five conditions. addGroupClause and addLinkClause each push one condition as an OR
 * over subqueries on link tables, and getQTemplates then joins them with a single and(n). Bundle
 * methods pass a selected template or a template list between screens. One lazily created instance
 * over the HelperFactory connection source is shared by all callers.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditeeQTemplate;
import com.quaritra.compliance.android.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.GroupQTemplate;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateUser;
import com.quaritra.compliance.android.database.types.QTemplateRevisionState;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO helper to the {@link QTemplate} class.
 */
public class QTemplateHelper extends CMOBaseDaoImpl<QTemplate, Long> {
    private static CMOBaseDaoImpl instance;

    private QTemplateHelper(ConnectionSource connectionSource, Class<QTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; a failed construction is rethrown unchecked and leaves the field
     * null for a later retry.
     */
    public static synchronized QTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateHelper(HelperFactory.getHelper().getConnectionSource(), QTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QTemplateHelper) instance;
    }

    private static final String KEY_OBJECT = "QTemplate";
    private static final String KEY_LIST = "QTemplates";

    /**
     * Sentinel auditee ids for no auditee and all auditees; getQTemplates only compares against
     * them.
     */
    private static final String NO_AUDITEE_ID = "238976ce-684e-486d-afe8-2075d6ee9366";
    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    /**
     * The template column name from QTemplateUser is the one addLinkClause selects from every link
     * table.
     */
    private static final String COLUMN_QTEMPLATE_ID = QTemplateUser.COL_QTEMPLATE;
    private static final String COLUMN_AUDITEE_ID = AuditeeQTemplate.COL_AUDITEE;
    private static final String COLUMN_USER_ID = QTemplateUser.COL_USER;

    /**
     * Accepts null, which clears the selection.
     */
    public static void putObjectToBundle(DataBundle bundle, QTemplate qTemplate) {
        bundle.putObject(KEY_OBJECT, qTemplate);
    }

    /**
     * Null when the bundle holds no template.
     */
    public static QTemplate getObjectFromBundle(DataBundle bundle) {
        return (QTemplate) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<QTemplate> qTemplates) {
        bundle.putList(KEY_LIST, qTemplates);
    }

    public static List<QTemplate> getListFromBundle(DataBundle bundle) {
        return (List<QTemplate>) bundle.getList(KEY_LIST);
    }

    /**
     * The templates offered for a new audit. onlyActive keeps the active revisions only. Each
     * restriction table applies to the templates that have rows in it:
     * <ul>
     * <li>group (skipped for -1 and -2): templates without a group, of the group, of an ancestor
     * group when they allow sub groups, or linked to the group in GroupQTemplate;</li>
     * <li>auditee type (skipped for -1 and -2): AuditeeTypeQTemplate;</li>
     * <li>auditee (skipped for the no-auditee and all-auditees ids): AuditeeQTemplate;</li>
     * <li>user: QTemplateUser.</li>
     * </ul>
     */
    public List<QTemplate> getQTemplates(long groupId, long auditeeTypeId, String auditeeId, long userId, boolean onlyActive) {
        try {
            Where<QTemplate, Long> where = queryBuilder().where();
            // Counts the clauses pushed onto the where stack; the library's and(n) then combines
            // the last n of them.
            int clauses = 0;
            if (onlyActive) {
                where.eq(QTemplate.COL_REVISION_STATE, QTemplateRevisionState.ACTIVE);
                clauses++;
            }
            // Applied for every group id of zero or more; any negative id leaves the templates
            // unfiltered by group.
            if (groupId >= 0) {
                addGroupClause(where, groupId);
                clauses++;
            }
            if (auditeeTypeId != -1L && auditeeTypeId != -2L) {
                addLinkClause(where, AuditeeTypeQTemplateHelper.getInstance().queryBuilder(),
                        AuditeeTypeQTemplateHelper.getInstance().queryBuilder(),
                        AuditeeTypeQTemplate.COL_AUDITEE_TYPE, auditeeTypeId);
                clauses++;
            }
            if (auditeeId != null && !NO_AUDITEE_ID.equals(auditeeId) && !ALL_AUDITEES_ID.equals(auditeeId)) {
                addLinkClause(where, AuditeeQTemplateHelper.getInstance().queryBuilder(),
                        AuditeeQTemplateHelper.getInstance().queryBuilder(),
                        COLUMN_AUDITEE_ID, auditeeId);
                clauses++;
            }
            // The user condition is always added, so clauses is at least 1.
            addLinkClause(where, QTemplateUserHelper.getInstance().queryBuilder(),
                    QTemplateUserHelper.getInstance().queryBuilder(),
                    COLUMN_USER_ID, userId);
            clauses++;
            // A single clause needs no combining. For example, onlyActive true, group 5, auditee
            // type -1 and a null auditee push the active state, group and user clauses, giving
            // and(3).
            if (clauses > 1) {
                where.and(clauses);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get templates", e);
        }
    }

    /**
     * Pushes exactly one clause onto the where stack, which getQTemplates counts as one.
     */
    private static void addGroupClause(Where<QTemplate, Long> where, long groupId) throws SQLException {
        QueryBuilder<GroupQTemplate, Integer> linked = GroupQTemplateHelper.getInstance().queryBuilder();
        // Subquery of the template ids linked to the group in GroupQTemplate.
        linked.selectColumns(GroupQTemplate.COL_QTEMPLATE).where().eq(GroupQTemplate.COL_GROUP, groupId);

        List<Long> ancestorIds = new ArrayList<>();
        GroupHelper groupHelper = GroupHelper.getInstance();
        // When the group id is not stored, no ancestor ids are collected.
        Group group = groupHelper.queryForId(groupId);
        if (group != null) {
            for (Group ancestor : groupHelper.getAncestors(group)) {
                ancestorIds.add(ancestor.groupId);
            }
        }

        where.or(
                where.isNull(QTemplate.COL_GROUP),
                where.eq(QTemplate.COL_GROUP, groupId),
                where.and(
                        where.eq(QTemplate.COL_ALLOW_SUB_GROUPS, true),
                        where.in(QTemplate.COL_GROUP, ancestorIds)),
                where.in(QTemplate.COL_ID, linked));
    }

    /**
     * Adds "the template has no row in the link table, or has one for the value".
     */
    private static void addLinkClause(Where<QTemplate, Long> where, QueryBuilder<?, ?> anyLink,
                                      QueryBuilder<?, ?> matchingLink, String column, Object value) throws SQLException {
        // Two builders are needed because they are configured differently: anyLink keeps every
        // template id in the table, while matchingLink keeps only those with the value. Sharing
        // one builder would put the value filter on both.
        anyLink.selectColumns(COLUMN_QTEMPLATE_ID);
        // A template absent from anyLink has no restriction rows and passes; one present passes
        // only when it is also in matchingLink. For example, a template linked to users 4 and 9
        // passes for user 9 and fails for user 2.
        matchingLink.selectColumns(COLUMN_QTEMPLATE_ID).where().eq(column, value);
        where.or(
                where.notIn(QTemplate.COL_ID, anyLink),
                where.in(QTemplate.COL_ID, matchingLink));
    }

    /**
     * The active revision of the template with that unique id, or null.
     */
    public QTemplate getActiveByUniqueTemplateId(String uniqueTemplateId) {
        try {
            // Both conditions must match; queryForFirst returns null when no active revision is
            // stored.
            return queryBuilder().where()
                    .eq(QTemplate.COL_UNIQUE_TEMPLATE, uniqueTemplateId)
                    .and().eq(QTemplate.COL_REVISION_STATE, QTemplateRevisionState.ACTIVE)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get active template", e);
        }
    }

    /**
     * Every stored template keyed by its unique template id; the values carry qTemplateId and
     * modifiedDateTime.
     */
    public Map<String, QTemplate> getAllTemplatesModifiedDateTime() {
        Map<String, QTemplate> result = new HashMap<>();
        try {
            // Only three columns are loaded, so the remaining fields of these objects keep their
            // defaults.
            List<QTemplate> templates = queryBuilder()
                    .selectColumns(QTemplate.COL_ID, QTemplate.COL_UNIQUE_TEMPLATE, QTemplate.COL_MODIFIED_DATE_TIME)
                    .query();
            // Several revisions sharing a unique id collapse into one map entry; the entry kept is
            // whichever row comes last.
            for (QTemplate template : templates) {
                result.put(template.uniqueTemplateId, template);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get templates modified date/time", e);
        }
        return result;
    }

    /**
     * Template ids that audits reference but that have no QTemplate row.
     */
    public List<Long> getMissingQTemplatesId() {
        // DISTINCT lists each referenced id once, and IS NOT NULL keeps audits without a template
        // out of the result.
        String query = "SELECT DISTINCT " + Audit.COL_QTEMPLATE + " FROM " + Audit.TABLE_NAME
                + " WHERE " + Audit.COL_QTEMPLATE + " IS NOT NULL AND " + Audit.COL_QTEMPLATE + " NOT IN ("
                + "SELECT " + QTemplate.COL_ID + " FROM " + QTemplate.TABLE_NAME + ")";
        List<Long> ids = new ArrayList<>();
        try {
            // The column is read as DataType.LONG, so the first cell of each row arrives as a
            // Long.
            GenericRawResults<Object[]> results = queryRaw(query, new DataType[]{DataType.LONG});
            for (Object[] row : results) {
                ids.add((Long) row[0]);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query missing templates id", e);
        }
        return ids;
    }

    /**
     * Deletes the template rows held only in part (IsFull = false), so that they count as missing
     * and are requested in full.
     */
    public void deleteNotFullQTemplates() {
        DeleteBuilder<QTemplate, Long> builder = deleteBuilder();
        try {
            builder.where().eq(QTemplate.COL_IS_FULL, false);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete not full templates", e);
        }
    }

    public List<QTemplate> queryForIds(Collection<Long> ids) {
        try {
            // Matches the id column against every id in the collection; ids with no stored row are
            // simply absent from the result.
            return queryBuilder().where().in(QTemplate.COL_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get templates by ids", e);
        }
    }
}
