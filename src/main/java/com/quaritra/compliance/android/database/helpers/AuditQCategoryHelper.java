/*
 * Reads the category rows copied into audits and deletes them per audit, filtering on the audit-id
 * column of AuditQCategory. Reading takes a list of audits and fetches all their rows in one IN
 * query. deleteForAudit and deleteByAudit build the identical delete statement. The instance is a
 * lazily created singleton, and SQLException is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditQCategory} class: the audit copy of the template's category tree.
 */
public class AuditQCategoryHelper extends CMOBaseDaoImpl<AuditQCategory, String> {
    private static CMOBaseDaoImpl instance;

    private AuditQCategoryHelper(ConnectionSource connectionSource, Class<AuditQCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls share one instance; a failed construction leaves
     * instance null for the next call.
     */
    public static synchronized AuditQCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditQCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditQCategoryHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditQCategory.COL_AUDIT;

    public List<AuditQCategory> queryForAuditsList(List<Audit> audits) {
        // Only auditId is taken from each audit. For audits a1 and a2, every category row of
        // either comes back in one list, not grouped by audit.
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditQCategory entries of audits", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder<AuditQCategory, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            // One DELETE restricted to auditId removes the rows; an id with no rows deletes
            // nothing.
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQCategory entries", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditQCategory, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            // Same statement as deleteForAudit, so either method gives the same result.
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQCategory entries", e);
        }
    }
}
