/*
 * Reads and deletes IncidentLossTypeRisk rows scoped to audits through a shared ORMLite DAO that
 * getInstance builds on first use. Queries filter on the AuditID column, alone or together with
 * LossTypeID or RiskType. Deletion uses one prepared DELETE per audit, and one variant returns the
 * row count. Most methods rethrow a SQLException as IllegalStateException, but
 * getIncidentLossWithAuditIdAndRiskType prints the error and returns null.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link IncidentLossTypeRisk} class.
 */
public class IncidentLossTypeRiskHelper extends CMOBaseDaoImpl<IncidentLossTypeRisk, String> {

    /**
     * Single DAO, typed as the base class and cast back when returned.
     */
    private static CMOBaseDaoImpl instance;

    private IncidentLossTypeRiskHelper(ConnectionSource connectionSource, Class<IncidentLossTypeRisk> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so one DAO is shared. A failed construction leaves the field null for a later
     * retry.
     */
    public static synchronized IncidentLossTypeRiskHelper getInstance() {
        if (instance == null) {
            try {
                instance = new IncidentLossTypeRiskHelper(HelperFactory.getHelper().getConnectionSource(), IncidentLossTypeRisk.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (IncidentLossTypeRiskHelper) instance;
    }

    public List<IncidentLossTypeRisk> getForAuditAndPotentialSeverity(String auditId) {
        Where<IncidentLossTypeRisk, String> where = queryBuilder().where();

        try {
            // Both eq calls add clauses to the same Where, and and(first, second) then joins those
            // two clauses, giving AuditID = auditId AND LossTypeID = the PotentialRisk id.
            return where.and(
                    where.eq("AuditID", auditId),
                    where.eq("LossTypeID", IncidentLossTypeRisk.IncidentRiskType.PotentialRisk.getId())
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get IncidentLossTypeRisk entries", e);
        }
    }

    public List<IncidentLossTypeRisk> getForAuditList(List<Audit> audits) {
        // A null or empty audit list returns null, not an empty list, so callers must check for
        // null before iterating.
        if (audits != null && !audits.isEmpty()) {
            List<String> auditIds = new ArrayList<String>();
            // Collects the audit ids so that a single IN query fetches the rows for every audit at
            // once.
            for (Audit audit : audits) {
                auditIds.add(audit.auditId);
            }
            try {
                return queryBuilder().where().in("AuditID", auditIds).query();
            } catch (SQLException e) {
                throw new IllegalStateException("cannot get IncidentLossTypeRisk entries", e);
            }
        } else {
            // No audit list
            return null;
        }

    }

    /**
     * Returns the number of rows the DELETE reported as removed.
     */
    public int deleteForAudit(String auditId) {
        DeleteBuilder<IncidentLossTypeRisk, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            PreparedDelete<IncidentLossTypeRisk> preparedDelete = deleteBuilder.prepare();
            return delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete IncidentLossTypeRisk entries", e);
        }
    }

    public List<IncidentLossTypeRisk> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq("AuditID", auditId).query();
        } catch (SQLException ex) {
            throw new IllegalStateException("cannot get incident loss type risk", ex);
        }
    }

    /**
     * Same deletion as deleteForAudit, but the row count is discarded.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<IncidentLossTypeRisk, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            PreparedDelete<IncidentLossTypeRisk> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }

    public IncidentLossTypeRisk getIncidentLossWithAuditIdAndRiskType(String auditId, int riskType) {
        IncidentLossTypeRisk incidentLossTypeRisk = null;
        try {
            // Selects only the IncidentLossTypeRiskID column, so the returned object carries just
            // its id, and any other fields keep their defaults.
            QueryBuilder<IncidentLossTypeRisk, String> query = queryBuilder()
                    .selectColumns("IncidentLossTypeRiskID");
            query.where().eq("AuditID", auditId)
                    .and().eq("RiskType", riskType)
                    .and().isNotNull("IncidentLossTypeRiskID");
            // queryForFirst returns the first matching row, or null when none match.
            incidentLossTypeRisk = query.queryForFirst();
        } catch (SQLException e) {
            // The exception is printed and not rethrown, so a query failure also returns null.
            e.printStackTrace();
        }
        return incidentLossTypeRisk;
    }
}
