/*
 * Reads the lost-time rows of an audit and deletes them by question id, because a lost-time row
 * points at an audit question rather than at the audit. Reading nests an AuditQuestion subquery,
 * so one statement covers audit, question and lost time. The helper is a lazily created singleton
 * and rethrows SQLException as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditLostTime;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AuditLostTime} class.
 */
public class AuditLostTimeHelper extends CMOBaseDaoImpl<AuditLostTime, String> {
    private static CMOBaseDaoImpl instance;

    private AuditLostTimeHelper(ConnectionSource connectionSource, Class<AuditLostTime> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; a failed attempt leaves instance null, so the next call retries.
     */
    public static synchronized AuditLostTimeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditLostTimeHelper(HelperFactory.getHelper().getConnectionSource(), AuditLostTime.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditLostTimeHelper) instance;
    }

    private static final String COLUMN_AUDIT_QUESTION_ID = AuditLostTime.COL_AUDIT_QUESTION;

    /**
     * Lost-time rows of the audit, reached through its questions.
     */
    public List<AuditLostTime> select(Audit audit) {
        try {
            QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
            // The subquery selects only the question id column, the single column an IN subquery
            // may return, filtered to this audit's id.
            questions.selectColumns(AuditQuestionHelper.COL_ID).where().eq(AuditQuestionHelper.COL_AUDIT, audit.auditId);
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, questions).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditLostTime entries", e);
        }
    }

    public void deleteByQuestionIds(List<String> auditQuestionIds) {
        DeleteBuilder<AuditLostTime, String> builder = deleteBuilder();
        try {
            // extractIds in AuditQuestionHelper turns a question list into the id list this method
            // expects. An id with no rows deletes nothing.
            builder.where().in(COLUMN_AUDIT_QUESTION_ID, auditQuestionIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditLostTime entries", e);
        }
    }
}
