/*
 * Reads, deletes and saves the AuditAnswer rows of audits through one lazily created DAO. Lookups
 * filter by a single audit id, by a list of audits, by answer type, or by an audit and template
 * answer pair. The two-argument createOrUpdate stamps the save times before it stores an answer.
 * SQLExceptions are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link AuditAnswer} class: the answer values of an audit.
 */
public class AuditAnswerHelper extends CMOBaseDaoImpl<AuditAnswer, String> {
    private static CMOBaseDaoImpl instance;

    private AuditAnswerHelper(ConnectionSource connectionSource, Class<AuditAnswer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries.
     */
    public static synchronized AuditAnswerHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditAnswerHelper(HelperFactory.getHelper().getConnectionSource(), AuditAnswer.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditAnswerHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditAnswer.COL_AUDIT;
    private static final String COLUMN_ANSWER_ID = AuditAnswer.COL_ANSWER;
    /**
     * This column name is written as a literal, unlike the entity constants used above, so it has
     * to be kept in step with the mapped column by hand.
     */
    private static final String COLUMN_ANSWER_TYPE_CODE = "AnswerTypeCode";

    /**
     * A null audit throws NullPointerException at audit.auditId.
     */
    public List<AuditAnswer> getByAudit(Audit audit) {
        return getByAudit(audit.auditId);
    }

    public List<AuditAnswer> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit answers", e);
        }
    }

    /**
     * Answers of the given audits; null for a null or empty audit list.
     */
    public List<AuditAnswer> getForAuditList(List<Audit> audits) {
        // A null or empty list returns null, not an empty list, and runs no query, so callers must
        // check for null.
        if (audits == null || audits.isEmpty()) {
            return null;
        }
        // Ids are collected in input order. A repeated audit does not duplicate results, because
        // IN only tests membership.
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit answers of audits", e);
        }
    }

    /**
     * Answers of the given type in all audits.
     */
    public List<AuditAnswer> getByAnswerType(int answerTypeCode) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_TYPE_CODE, answerTypeCode).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit answers by type", e);
        }
    }

    /**
     * The first answer of the audit, or null.
     */
    public AuditAnswer getAuditAnswerByAuditId(String auditId) {
        try {
            // queryForFirst runs without ORDER BY, so when the audit has several rows, which one
            // comes back depends on the database.
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit answer", e);
        }
    }

    /**
     * The audit's answer row for the template answer, or null.
     */
    public AuditAnswer getSpecificAuditAnswer(long answerId, String auditId) {
        try {
            // Both conditions must hold. If more than one row matches, only the first is returned.
            return queryBuilder().where()
                    .eq(COLUMN_ANSWER_ID, answerId)
                    .and().eq(COLUMN_AUDIT_ID, auditId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit answer", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditAnswer, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }

    /**
     * Stamps the save time on the answer, and its creation time when it has none, then stores it.
     */
    public void createOrUpdate(AuditAnswerWrapper answer, Date date) {
        // The modified time is always overwritten, while the creation time is set only once. A new
        // answer with no creation time gets both fields set to date; an existing answer keeps its
        // original creation time.
        answer.modifiedDateTime = date;
        if (answer.createdDateTime == null) {
            answer.createdDateTime = date;
        }
        // This calls the one-argument createOrUpdate, not this overload, so it does not recurse.
        // The timestamps are set before it so that they are stored.
        createOrUpdate(answer);
    }
}
