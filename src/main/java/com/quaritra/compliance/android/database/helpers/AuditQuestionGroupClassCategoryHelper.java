/*
 * Reads group-class-category rows linked to audit questions, either for whole audits or for a
 * given set of questions. For audits, an AuditQuestion subquery that selects only question ids is
 * nested in the IN clause, so the rows are found in one statement without loading the questions.
 * For questions, their ids are collected in memory and passed as a literal IN list. The instance
 * is a lazily created singleton, and SQLException is rethrown as IllegalStateException with the
 * cause.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditQuestionGroupClassCategory;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditQuestionGroupClassCategory} class.
 */
public class AuditQuestionGroupClassCategoryHelper extends CMOBaseDaoImpl<AuditQuestionGroupClassCategory, String> {
    private static CMOBaseDaoImpl instance;

    private AuditQuestionGroupClassCategoryHelper(ConnectionSource connectionSource, Class<AuditQuestionGroupClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls build one instance; a failed construction leaves
     * instance null for a retry.
     */
    public static synchronized AuditQuestionGroupClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQuestionGroupClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditQuestionGroupClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditQuestionGroupClassCategoryHelper) instance;
    }

    private static final String COLUMN_AUDIT_QUESTION_ID = AuditQuestionGroupClassCategory.COL_AUDIT_QUESTION;

    /**
     * Rows of the given audits' questions.
     */
    public List<AuditQuestionGroupClassCategory> select(List<Audit> audits) {
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            // Only the audits' ids reach SQL. The statement matches rows whose question id is in
            // the subquery of AuditQuestion ids whose audit id is in the list, and audits with no
            // questions add nothing.
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, questionIdsOfAudits(auditIds)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditQuestionGroupClassCategory entries of audits", e);
        }
    }

    /**
     * Rows of the given questions.
     */
    public List<AuditQuestionGroupClassCategory> selectByQuestionsMap(List<AuditQuestion> questions) {
        List<String> ids = new ArrayList<>();
        // Questions already in memory need no subquery; their ids go straight into the IN list, in
        // input order.
        for (AuditQuestion question : questions) {
            ids.add(question.auditQuestionId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditQuestionGroupClassCategory entries of questions", e);
        }
    }

    /**
     * Subquery selecting the AuditQuestionIDs of the given audits.
     */
    private static QueryBuilder<AuditQuestion, String> questionIdsOfAudits(List<String> auditIds) throws SQLException {
        QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
        // Selecting just the id column keeps the subquery to the single column that IN needs.
        questions.selectColumns(AuditQuestionHelper.COL_ID).where().in(AuditQuestionHelper.COL_AUDIT, auditIds);
        return questions;
    }
}
