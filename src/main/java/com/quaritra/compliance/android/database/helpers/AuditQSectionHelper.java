/*
 * Reads, deletes and saves the sections copied into audits, keyed by the audit-id column of
 * AuditQSection. Single-audit reads go through getByAuditId, and list reads use one IN query.
 * Saves go through createOrUpdate after the modified time is stamped on the object. The instance
 * is a lazily created singleton, and SQL errors come back as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link AuditQSection} class: the audit copies of template sections.
 */
public class AuditQSectionHelper extends CMOBaseDaoImpl<AuditQSection, String> {
    private static CMOBaseDaoImpl instance;

    private AuditQSectionHelper(ConnectionSource connectionSource, Class<AuditQSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; if construction throws, instance stays null and a later call
     * retries.
     */
    public static synchronized AuditQSectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQSectionHelper(HelperFactory.getHelper().getConnectionSource(), AuditQSection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditQSectionHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditQSection.COL_AUDIT;

    public List<AuditQSection> selectByAudit(Audit audit) {
        // A null audit throws NullPointerException here, before any query.
        return getByAuditId(audit.auditId);
    }

    public List<AuditQSection> getByAuditId(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditQSection entries", e);
        }
    }

    /**
     * Sections of the given audits; null for a null or empty audit list.
     */
    public List<AuditQSection> selectByAuditList(List<Audit> audits) {
        // Unlike the other list lookups in these helpers, a null or empty list returns null
        // instead of an empty list, so callers must check for null before iterating.
        if (audits == null || audits.isEmpty()) {
            return null;
        }
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditQSection entries of audits", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditQSection, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQSection entries", e);
        }
    }

    /**
     * Stamps the save time on the section, then stores it.
     */
    public void createOrUpdate(AuditQSection section, Date modifiedDate) {
        // The passed object is changed in place before saving, so the caller's section keeps the
        // new time.
        section.modifiedDateTime = modifiedDate;
        // Resolves to the inherited single-argument createOrUpdate, which inserts or updates by
        // the section's id.
        createOrUpdate(section);
    }
}
