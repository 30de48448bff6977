/*
 * Reads and deletes AuditWorkflowClassCategory rows by the audit they belong to, through one DAO
 * that is created on first use and then reused. Callers get that DAO from getInstance, which opens
 * it on the connection source of the app-wide database helper. Every query filters on the same
 * audit column, for one audit, for a list of audits, or to delete. Each SQLException is rethrown
 * as an unchecked IllegalStateException that keeps the original as its cause.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditWorkflowClassCategory} class.
 */
public class AuditWorkflowClassCategoryHelper extends CMOBaseDaoImpl<AuditWorkflowClassCategory, String> {
    /**
     * The one shared DAO. It is typed as the base class, so getInstance casts it back, and it is
     * set only inside getInstance under the class lock.
     */
    private static CMOBaseDaoImpl instance;

    private AuditWorkflowClassCategoryHelper(ConnectionSource connectionSource, Class<AuditWorkflowClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The method is synchronized so two first calls cannot build two DAOs. If construction fails,
     * nothing is stored and the exception is thrown, so a later call tries again.
     */
    public static synchronized AuditWorkflowClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditWorkflowClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditWorkflowClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditWorkflowClassCategoryHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditWorkflowClassCategory.COL_AUDIT;

    public List<AuditWorkflowClassCategory> getByAudit(Audit audit) {
        try {
            // Matches rows whose audit column equals audit.auditId. An audit with no rows gives an
            // empty list.
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, audit.auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditWorkflowClassCategory entries", e);
        }
    }

    public List<AuditWorkflowClassCategory> getByAuditList(List<Audit> audits) {
        // Ids are copied in input order with duplicates kept, so one IN query covers every audit.
        // For example, audits A and B give audit IN (A, B).
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditWorkflowClassCategory entries of audits", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditWorkflowClassCategory, String> builder = deleteBuilder();
        try {
            // The where clause must be attached before prepare freezes the statement. Without it,
            // the prepared delete would match every row of the table.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditWorkflowClassCategory entries", e);
        }
    }
}
