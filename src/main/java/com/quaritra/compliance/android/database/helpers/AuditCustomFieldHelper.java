/*
 * Reads and deletes the custom-field rows that belong to audits, filtering on the audit-id column
 * of AuditCustomField. One lazily created instance is shared through getInstance, and every query
 * goes through the ORMLite builders inherited from CMOBaseDaoImpl. The methods that take an Audit
 * only pull out auditId and pass it to the id-based ones, so both forms give the same rows.
 * SQLException is rethrown as IllegalStateException with the cause kept, so callers handle no
 * checked exception.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditCustomField} class.
 */
public class AuditCustomFieldHelper extends CMOBaseDaoImpl<AuditCustomField, String> {
    /**
     * Typed as the base class and cast back in getInstance; it stays null until the first
     * construction succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private AuditCustomFieldHelper(ConnectionSource connectionSource, Class<AuditCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; if the constructor
     * throws, instance stays null and the next call tries again.
     */
    public static synchronized AuditCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(), AuditCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditCustomFieldHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditCustomField.COL_AUDIT;

    /**
     * A null audit fails with NullPointerException when auditId is read, before any query runs.
     */
    public List<AuditCustomField> selectByAudit(Audit audit) {
        return selectByAuditId(audit.auditId);
    }

    public List<AuditCustomField> selectByAuditId(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditCustomField entries", e);
        }
    }

    /**
     * Custom field rows of the given audits.
     */
    public List<AuditCustomField> selectByAuditMap(List<Audit> audits) {
        // Only auditId is taken from each audit. For audits a1 and a2 the query becomes audit-id
        // IN (a1's id, a2's id), and the rows come back in one list with no ordering tied to the
        // input.
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditCustomField entries of audits", e);
        }
    }

    public void clearByAudit(Audit audit) {
        deleteByAudit(audit.auditId);
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditCustomField, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditCustomField entries", e);
        }
    }
}
