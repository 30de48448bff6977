package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO helper to the {@link Action} class (table Actions).
 */
public class ActionHelper extends CMOBaseDaoImpl<Action, String> {
    private static CMOBaseDaoImpl instance;

    private ActionHelper(ConnectionSource connectionSource, Class<Action> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionHelper(HelperFactory.getHelper().getConnectionSource(), Action.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ActionHelper) instance;
    }

    private static final String KEY_OBJECT = "Action";
    private static final String KEY_LIST = "Actions";

    public static void putObjectToBundle(DataBundle bundle, Action action) {
        bundle.putObject(KEY_OBJECT, action);
    }

    /**
     * Null when the bundle holds no action.
     */
    public static Action getObjectFromBundle(DataBundle bundle) {
        return (Action) bundle.getObject(KEY_OBJECT);
    }

    /**
     * Caches the actions a sync uploads, so the action child miners read the same list.
     */
    public static void putListToBundle(DataBundle bundle, List<Action> actions) {
        bundle.putList(KEY_LIST, actions);
    }

    /**
     * Null when no list has been stored yet.
     */
    public static List<Action> getListFromBundle(DataBundle bundle) {
        return (List<Action>) bundle.getList(KEY_LIST);
    }

    /**
     * Counts the question's actions that are not flagged deleted.
     */
    public long count(AuditQuestion question) {
        try {
            return queryBuilder().where()
                    .eq(Action.COL_AUDIT_QUESTION_ID, question.auditQuestionId)
                    .and().eq(Action.COL_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count actions of audit question", e);
        }
    }

    /**
     * Same count as {@link #count(AuditQuestion)}; a question with actions must be saved.
     */
    public long countActionsOfAuditQuestion(AuditQuestion question) {
        return count(question);
    }

    /**
     * Non-deleted attachments plus non-deleted hyperlinks of the action.
     */
    public int countAttachments(Action action) {
        try {
            long attachments = ActionAttachmentHelper.getInstance().countByAction(action);
            long hyperlinks = ActionHyperlinkHelper.getInstance().countByAction(action.actionId);
            return (int) (attachments + hyperlinks);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count attachments of action", e);
        }
    }

    /**
     * Every action whose text equals the default action's text, deleted ones included.
     */
    public List<Action> getActionByActionText(DefaultAction defaultAction) {
        try {
            return queryBuilder().where().eq(Action.COL_ACTION_TEXT, defaultAction.defaultActionText).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions by action text", e);
        }
    }

    /**
     * ActionID to ModifiedDateTime of every stored action, in a mutable map.
     */
    public Map<String, Date> getAllActionsModifiedDateTime() {
        Map<String, Date> result = new HashMap<>();
        try {
            List<Action> actions = queryBuilder()
                    .selectColumns(Action.COL_ID, Action.COL_MODIFIED_DATE_TIME)
                    .query();
            for (Action action : actions) {
                result.put(action.actionId, action.modifiedDateTime);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions modified date/time", e);
        }
        return result;
    }

    /**
     * The actions a sync uploads: those of the given audits' questions, plus the standalone ones
     * (no audit question), changed after the date. A null date means no lower bound.
     */
    public List<Action> getByAuditListAndYoungerThanDate(List<Audit> audits, Date date) {
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
            questions.selectColumns(AuditQuestionHelper.COL_ID).where().in(AuditQuestionHelper.COL_AUDIT, auditIds);

            Where<Action, String> where = queryBuilder().where();
            where.or(
                    where.in(Action.COL_AUDIT_QUESTION_ID, questions),
                    where.isNull(Action.COL_AUDIT_QUESTION_ID));
            if (date != null) {
                where.and().gt(Action.COL_MODIFIED_DATE_TIME, date);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions of audits", e);
        }
    }

    /**
     * Actions of the audit's questions (Action has no AuditID column).
     */
    public List<Action> getByRelatedAudit(String auditId) {
        try {
            QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
            questions.selectColumns(AuditQuestionHelper.COL_ID).where().eq(AuditQuestionHelper.COL_AUDIT, auditId);
            return queryBuilder().where().in(Action.COL_AUDIT_QUESTION_ID, questions).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions of audit", e);
        }
    }

    /**
     * Non-deleted actions raised from the finding.
     */
    public List<Action> getByRelatedFinding(Finding finding) {
        try {
            return queryBuilder().where()
                    .eq(Action.COL_FINDING, finding.findingId)
                    .and().eq(Action.COL_IS_DELETED, false)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions of finding", e);
        }
    }

    /**
     * Actions not tied to an audit question.
     */
    public List<Action> getStandaloneActions() {
        try {
            return queryBuilder().where().isNull(Action.COL_AUDIT_QUESTION_ID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get standalone actions", e);
        }
    }

    /**
     * All actions of the question, deleted ones included.
     */
    public List<Action> select(AuditQuestion question) {
        try {
            return queryBuilder().where().eq(Action.COL_AUDIT_QUESTION_ID, question.auditQuestionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions of audit question", e);
        }
    }

    public List<Action> selectActionHavingIsDeletedFalse(AuditQuestion question) {
        try {
            return queryBuilder().where()
                    .eq(Action.COL_AUDIT_QUESTION_ID, question.auditQuestionId)
                    .and().eq(Action.COL_IS_DELETED, false)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get actions of audit question", e);
        }
    }
}
