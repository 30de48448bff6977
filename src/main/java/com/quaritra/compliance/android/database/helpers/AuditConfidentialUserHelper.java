/*
 * Deletes the AuditConfidentialUser rows of an audit through one lazily created DAO on the shared
 * connection source, and rethrows SQLException as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditConfidentialUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link AuditConfidentialUser} class.
 */
public class AuditConfidentialUserHelper extends CMOBaseDaoImpl<AuditConfidentialUser, String> {
    private static CMOBaseDaoImpl instance;

    private AuditConfidentialUserHelper(ConnectionSource connectionSource, Class<AuditConfidentialUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries. HelperFactory.getHelper() must be ready first.
     */
    public static synchronized AuditConfidentialUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditConfidentialUserHelper(HelperFactory.getHelper().getConnectionSource(), AuditConfidentialUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditConfidentialUserHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditConfidentialUser.COL_AUDIT;

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditConfidentialUser, String> builder = deleteBuilder();
        try {
            // Only rows whose audit column equals auditId are removed. An unknown id deletes
            // nothing.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditConfidentialUser entries", e);
        }
    }
}
