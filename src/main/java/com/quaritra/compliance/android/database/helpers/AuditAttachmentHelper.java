/*
 * Reads, counts and deletes AuditAttachment rows through one lazily created DAO. Queries filter by
 * audit question, by a list of question ids and by whether the action column is NULL. That last
 * filter separates audit-level attachments from attachments tied to an action. Two column
 * constants are visible to the package so that AttachmentPinpointHelper can nest an attachment-id
 * subquery. SQLExceptions are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditAttachment} class: files attached to audit questions.
 */
public class AuditAttachmentHelper extends CMOBaseDaoImpl<AuditAttachment, String> {
    private static CMOBaseDaoImpl instance;

    private AuditAttachmentHelper(ConnectionSource connectionSource, Class<AuditAttachment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries.
     */
    public static synchronized AuditAttachmentHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), AuditAttachment.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditAttachmentHelper) instance;
    }

    /**
     * Package-private so that AttachmentPinpointHelper builds its subquery with the same column
     * names.
     */
    static final String COL_ID = AuditAttachment.COL_ID;
    static final String COL_AUDIT_QUESTION = AuditAttachment.COL_AUDIT_QUESTION;
    private static final String COLUMN_ACTION_ID = AuditAttachment.COL_ACTION;
    private static final String COLUMN_IS_DELETED = AuditAttachment.COL_IS_DELETED;

    /**
     * Counts the question's attachments that are not flagged deleted.
     */
    public int countAttachmentsOfQuestion(AuditQuestion question) {
        try {
            // countOf yields a long, which is narrowed to int. A row whose deleted flag is NULL
            // fails the SQL test "= false" and is not counted.
            return (int) queryBuilder().where()
                    .eq(COL_AUDIT_QUESTION, question.auditQuestionId)
                    .and().eq(COLUMN_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count attachments of audit question", e);
        }
    }

    public List<AuditAttachment> select(AuditQuestion question) {
        try {
            // Unlike countAttachmentsOfQuestion, this applies no deleted filter, so attachments
            // flagged deleted are returned too.
            return queryBuilder().where().eq(COL_AUDIT_QUESTION, question.auditQuestionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get attachments of audit question", e);
        }
    }

    public List<AuditAttachment> selectByQuestions(List<AuditQuestion> questions) {
        // The questions are mapped to their ids and the query is delegated. A null list throws
        // NullPointerException.
        List<String> ids = new ArrayList<>();
        for (AuditQuestion question : questions) {
            ids.add(question.auditQuestionId);
        }
        return getByAuditQuestionIds(ids);
    }

    public List<AuditAttachment> getByAuditQuestionIds(List<String> auditQuestionIds) {
        try {
            return queryBuilder().where().in(COL_AUDIT_QUESTION, auditQuestionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get attachments of audit questions", e);
        }
    }

    /**
     * The audit-level attachments of the questions, i.e. not tied to an action.
     */
    public List<AuditAttachment> selectAuditOnlyAttachments(List<String> auditQuestionIds) {
        try {
            // Both conditions must hold: the row is on a listed question and its action column is
            // NULL.
            return queryBuilder().where()
                    .in(COL_AUDIT_QUESTION, auditQuestionIds)
                    .and().isNull(COLUMN_ACTION_ID)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit attachments of audit questions", e);
        }
    }

    /**
     * All audit attachments that are not action attachments.
     */
    public List<AuditAttachment> selectAuditNotActionAttachments() {
        try {
            // No question or audit filter is applied, so this returns matching rows across every
            // audit.
            return queryBuilder().where().isNull(COLUMN_ACTION_ID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audit attachments", e);
        }
    }

    public void deleteByIds(List<String> attachmentIds) {
        DeleteBuilder<AuditAttachment, String> builder = deleteBuilder();
        try {
            // Removes rows whose id is in attachmentIds. Unknown ids are ignored.
            builder.where().in(COL_ID, attachmentIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAttachment entries", e);
        }
    }
}
