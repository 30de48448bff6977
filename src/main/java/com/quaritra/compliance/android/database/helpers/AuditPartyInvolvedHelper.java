/*
 * Looks up and deletes the parties involved in audits, either by one audit, by a list of audits,
 * or by the rows' own ids. The audit-based methods filter on the audit-id column. The
 * queryForId(List) overload instead makes one primary-key lookup per id through the inherited
 * single-id queryForId. The instance is a lazily created singleton, and SQL failures surface as
 * IllegalStateException carrying the SQLException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditPartyInvolved} class: users involved in an audit.
 */
public class AuditPartyInvolvedHelper extends CMOBaseDaoImpl<AuditPartyInvolved, String> {
    private static CMOBaseDaoImpl instance;

    private AuditPartyInvolvedHelper(ConnectionSource connectionSource, Class<AuditPartyInvolved> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so one instance is built even on concurrent first use; if construction fails,
     * instance stays null.
     */
    public static synchronized AuditPartyInvolvedHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditPartyInvolvedHelper(HelperFactory.getHelper().getConnectionSource(), AuditPartyInvolved.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditPartyInvolvedHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditPartyInvolved.COL_AUDIT;

    public List<AuditPartyInvolved> select(Audit audit) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, audit.auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditPartyInvolved entries", e);
        }
    }

    public List<AuditPartyInvolved> select(List<Audit> audits) {
        // All audit ids go into a single IN clause, so every audit is covered by one query.
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditPartyInvolved entries of audits", e);
        }
    }

    /**
     * Looks up each id in order; an id without a row gives a null entry at its position.
     */
    public List<AuditPartyInvolved> queryForId(List<String> ids) {
        // Presized to the id count. For ids [p1, missing, p3] the result is [row1, null, row3], so
        // result.get(i) always answers ids.get(i).
        List<AuditPartyInvolved> result = new ArrayList<>(ids.size());
        for (String id : ids) {
            // A String argument selects the inherited single-id queryForId, not this List
            // overload, so there is no recursion; each id costs one query.
            result.add(queryForId(id));
        }
        return result;
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditPartyInvolved, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditPartyInvolved entries", e);
        }
    }
}
