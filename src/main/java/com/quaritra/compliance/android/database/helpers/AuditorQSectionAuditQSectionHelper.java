/*
 * Holds the link rows between auditor question sections and audit question sections, keyed by
 * AuditID, in a shared ORMLite DAO. A synchronized getInstance creates the DAO once from
 * HelperFactory's connection source. Rows can be read for one audit or deleted for one audit or
 * for a whole list of audits. Each SQL failure surfaces as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditorQSectionAuditQSection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: Auditor question section audit question section helper
 */
public class AuditorQSectionAuditQSectionHelper extends CMOBaseDaoImpl<AuditorQSectionAuditQSection, String> {
    /**
     * Typed as the base DAO and cast back on return; only getInstance writes it.
     */
    private static CMOBaseDaoImpl instance;

    private AuditorQSectionAuditQSectionHelper(ConnectionSource connectionSource, Class<AuditorQSectionAuditQSection> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized AuditorQSectionAuditQSectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditorQSectionAuditQSectionHelper(HelperFactory.getHelper().getConnectionSource(), AuditorQSectionAuditQSection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditorQSectionAuditQSectionHelper) instance;
    }

    /**
     * Returns every row whose AuditID equals auditId, or an empty list if there are none.
     */
    public List<AuditorQSectionAuditQSection> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq("AuditID", auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditorQSectionAuditQSection queries", e);
        }
    }

    /**
     * Gathers the IDs first so that one DELETE covers all audits. For example, audits with IDs A,
     * B and C give DELETE … WHERE AuditID IN (A, B, C) rather than three statements.
     */
    public void deleteByAuditList(List<Audit> auditList) {
        List<String> auditIDList = new ArrayList<String>();

        for (Audit audit : auditList) {
            // Each Audit must be non-null, or reading auditId throws NullPointerException before
            // any delete runs.
            auditIDList.add(audit.auditId);
        }
        try {
            DeleteBuilder<AuditorQSectionAuditQSection, String> deleteBuilder = deleteBuilder();
            deleteBuilder.where().in("AuditID", auditIDList);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditorQSectionAuditQSection entries", e);
        }

    }

    /**
     * Single-audit form of deleteByAuditList; no matching rows means nothing is deleted.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditorQSectionAuditQSection, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditorQSectionAuditQSection entries", e);
        }
    }
}
