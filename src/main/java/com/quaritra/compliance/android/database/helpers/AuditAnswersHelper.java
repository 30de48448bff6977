/*
 * Looks up and deletes AuditAnswers rows through one lazily created DAO on the shared connection
 * source. Rows are found by the pair of a template answer id and an audit id, or deleted for a
 * whole audit. SQLExceptions are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link AuditAnswers} class: answer values copied from the last completed audit
 * with the same group, auditee and template.
 */
public class AuditAnswersHelper extends CMOBaseDaoImpl<AuditAnswers, String> {
    private static CMOBaseDaoImpl instance;

    private AuditAnswersHelper(ConnectionSource connectionSource, Class<AuditAnswers> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries. HelperFactory.getHelper() must be ready first.
     */
    public static synchronized AuditAnswersHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditAnswersHelper(HelperFactory.getHelper().getConnectionSource(), AuditAnswers.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditAnswersHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditAnswers.COL_AUDIT;
    private static final String COLUMN_ANSWER_ID = AuditAnswers.COL_ANSWER;

    /**
     * The copied value of the template answer for the audit, or null.
     */
    public AuditAnswers getAuditAnswersByAuditAndAnswerId(long answerId, String auditId) {
        try {
            // Both the answer column and the audit column must match. If several rows match, only
            // the first returned by the database is used.
            return queryBuilder().where()
                    .eq(COLUMN_ANSWER_ID, answerId)
                    .and().eq(COLUMN_AUDIT_ID, auditId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditAnswers entry", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditAnswers, String> builder = deleteBuilder();
        try {
            // Removes only rows whose audit column equals auditId. An unknown id deletes nothing.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswers entries", e);
        }
    }
}
