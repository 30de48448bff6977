/*
 * Reads and deletes AttachmentPinpoint rows through one lazily created DAO. select goes from an
 * audit to its audit questions, then to their attachments, then to the pinpoints on them. It nests
 * two subqueries built from column constants that AuditQuestionHelper and AuditAttachmentHelper
 * expose to this package, so the chain runs as one SQL statement. deleteByAttachmentIds removes
 * pinpoints by attachment id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AttachmentPinpoint} class: pinpoints on audit attachments.
 */
public class AttachmentPinpointHelper extends CMOBaseDaoImpl<AttachmentPinpoint, String> {
    private static CMOBaseDaoImpl instance;

    private AttachmentPinpointHelper(ConnectionSource connectionSource, Class<AttachmentPinpoint> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries.
     */
    public static synchronized AttachmentPinpointHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AttachmentPinpointHelper(HelperFactory.getHelper().getConnectionSource(), AttachmentPinpoint.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AttachmentPinpointHelper) instance;
    }

    private static final String COLUMN_AUDIT_ATTACHMENT_ID = AttachmentPinpoint.COL_AUDIT_ATTACHMENT;

    /**
     * Pinpoints of the audit, reached through the attachments of its questions.
     */
    public List<AttachmentPinpoint> select(Audit audit) {
        try {
            // Innermost level: the ids of this audit's questions. A null audit throws
            // NullPointerException at audit.auditId.
            QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
            questions.selectColumns(AuditQuestionHelper.COL_ID).where().eq(AuditQuestionHelper.COL_AUDIT, audit.auditId);
            QueryBuilder<AuditAttachment, String> attachments = AuditAttachmentHelper.getInstance().queryBuilder();
            // Middle level: the ids of attachments on those questions. No deleted-flag filter is
            // applied, so pinpoints of attachments flagged deleted are included.
            attachments.selectColumns(AuditAttachmentHelper.COL_ID).where().in(AuditAttachmentHelper.COL_AUDIT_QUESTION, questions);
            // Outer level: the pinpoints whose attachment column is in the middle selection.
            return queryBuilder().where().in(COLUMN_AUDIT_ATTACHMENT_ID, attachments).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AttachmentPinpoint entries", e);
        }
    }

    public void deleteByAttachmentIds(List<String> auditAttachmentIds) {
        DeleteBuilder<AttachmentPinpoint, String> builder = deleteBuilder();
        try {
            // Removes the pinpoints of the listed attachments. An attachment with no pinpoints
            // adds nothing.
            builder.where().in(COLUMN_AUDIT_ATTACHMENT_ID, auditAttachmentIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AttachmentPinpoint entries", e);
        }
    }
}
