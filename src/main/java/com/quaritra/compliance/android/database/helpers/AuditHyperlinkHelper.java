/*
 * Finds, counts and deletes hyperlinks by the audit question they hang on, reached from question
 * objects, from raw question ids or from whole audits. For audits the question ids are not loaded
 * first. Instead questionIdsOfAudits builds an AuditQuestion query that selects only the id
 * column, and it is nested as an IN subquery, so one SQL statement walks from audit to question to
 * hyperlink. The instance comes from a lazily created singleton, and SQLExceptions are rethrown as
 * IllegalStateException with the cause.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditHyperlink} class: links attached to audit questions.
 */
public class AuditHyperlinkHelper extends CMOBaseDaoImpl<AuditHyperlink, String> {
    private static CMOBaseDaoImpl instance;

    private AuditHyperlinkHelper(ConnectionSource connectionSource, Class<AuditHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that a race on first use yields one instance; a failed construction leaves
     * instance null for a retry.
     */
    public static synchronized AuditHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditHyperlinkHelper(HelperFactory.getHelper().getConnectionSource(), AuditHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditHyperlinkHelper) instance;
    }

    private static final String COLUMN_AUDIT_QUESTION_ID = AuditHyperlink.COL_AUDIT_QUESTION;
    private static final String COLUMN_IS_DELETED = AuditHyperlink.COL_IS_DELETED;

    /**
     * Counts the question's hyperlinks that are not flagged deleted.
     */
    public int countHyperlinkOfQuestion(String auditQuestionId) {
        try {
            // Only rows whose deleted flag is false are counted, while select and the list queries
            // below also return flagged rows. countOf gives a long that is narrowed to int here.
            return (int) queryBuilder().where()
                    .eq(COLUMN_AUDIT_QUESTION_ID, auditQuestionId)
                    .and().eq(COLUMN_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count hyperlinks of audit question", e);
        }
    }

    public List<AuditHyperlink> select(AuditQuestion question) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_QUESTION_ID, question.auditQuestionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks of audit question", e);
        }
    }

    public List<AuditHyperlink> selectByQuestionList(List<AuditQuestion> questions) {
        // Ids are collected in list order; a question listed twice does no harm, since IN matches
        // each row once.
        List<String> ids = new ArrayList<>();
        for (AuditQuestion question : questions) {
            ids.add(question.auditQuestionId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks of audit questions", e);
        }
    }

    /**
     * Hyperlinks of the given audits' questions.
     */
    public List<AuditHyperlink> selectByAudit(List<Audit> audits) {
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            // The nested subquery keeps this to one statement. Audits with no questions make the
            // subquery empty, so nothing matches and the result is an empty list.
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, questionIdsOfAudits(auditIds)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks of audits", e);
        }
    }

    public void deleteByQuestionIds(List<String> auditQuestionIds) {
        DeleteBuilder<AuditHyperlink, String> builder = deleteBuilder();
        try {
            // Removes matching rows outright, whatever their deleted flag holds.
            builder.where().in(COLUMN_AUDIT_QUESTION_ID, auditQuestionIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditHyperlink entries", e);
        }
    }

    /**
     * Subquery selecting the AuditQuestionIDs of the given audits.
     */
    private static QueryBuilder<AuditQuestion, String> questionIdsOfAudits(List<String> auditIds) throws SQLException {
        QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
        // An IN subquery must yield a single column, hence selectColumns on the id column only.
        // COL_ID and COL_AUDIT are the package-visible constants of AuditQuestionHelper.
        questions.selectColumns(AuditQuestionHelper.COL_ID).where().in(AuditQuestionHelper.COL_AUDIT, auditIds);
        return questions;
    }
}
