/*
 * Reads and deletes AuditClassCategory rows through one lazily created DAO. Most lookups filter by
 * audit id. getAuditClassCategoryList runs raw SQL with EXISTS against the
 * QTemplateCategoryEventTemplate table. In that query, each of the three NULL-able columns of a
 * template entry either matches the audit row's column or, when NULL, matches any value. Three
 * delete methods run the same statement. SQLExceptions are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.QTemplateCategoryEventTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditClassCategory} class.
 */
public class AuditClassCategoryHelper extends CMOBaseDaoImpl<AuditClassCategory, String> {
    private static CMOBaseDaoImpl instance;

    private AuditClassCategoryHelper(ConnectionSource connectionSource, Class<AuditClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries.
     */
    public static synchronized AuditClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditClassCategoryHelper) instance;
    }

    private static final String COLUMN_AUDIT_ID = AuditClassCategory.COL_AUDIT;

    public List<AuditClassCategory> getByAudit(Audit audit) {
        return getByAudit(audit.auditId);
    }

    public List<AuditClassCategory> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditClassCategory entries", e);
        }
    }

    /**
     * This has no null or empty guard, so a null list throws NullPointerException in the loop.
     */
    public List<AuditClassCategory> getByAudit(List<Audit> audits) {
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_ID, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditClassCategory entries of audits", e);
        }
    }

    /**
     * Rows whose category, class and severity match an entry of the event template in
     * QTemplateCategoryEventTemplate; a NULL column of the entry matches any value.
     */
    public List<AuditClassCategory> getAuditClassCategoryList(String eventTemplateId) {
        // Table and column names come from constants, and only eventTemplateId is passed as the
        // bound "?" parameter. EXISTS returns each audit row once, even when several template
        // entries match it.
        String query = "SELECT ACC.* FROM " + getTableName() + " AS ACC WHERE EXISTS ("
                + "SELECT 1 FROM " + QTemplateCategoryEventTemplate.TABLE_NAME + " AS QCET"
                + " WHERE QCET." + QTemplateCategoryEventTemplate.COL_EVENT_TEMPLATE_ID + " = ?"
                + matchOrAny(QTemplateCategoryEventTemplate.COL_CATEGORY_ID, AuditClassCategory.COL_QTEMPLATE_CATEGORY)
                + matchOrAny(QTemplateCategoryEventTemplate.COL_CLASS_ID, AuditClassCategory.COL_QTEMPLATE_CLASS)
                + matchOrAny(QTemplateCategoryEventTemplate.COL_SEVERITY_ID, AuditClassCategory.COL_SEVERITY)
                + ")";
        try {
            // The raw row mapper turns each result row into an AuditClassCategory. Selecting ACC.*
            // gives it only this table's columns.
            return queryRaw(query, getRawRowMapper(), eventTemplateId).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditClassCategory entries of event template", e);
        }
    }

    /**
     * Example: an entry with category 5 and with NULL class and severity matches every row whose
     * category is 5, whatever its class and severity.
     */
    private static String matchOrAny(String eventTemplateColumn, String auditColumn) {
        return " AND (QCET." + eventTemplateColumn + " IS NULL OR QCET." + eventTemplateColumn
                + " = ACC." + auditColumn + ")";
    }

    /**
     * Deletes every row of the audit.
     */
    public void clearForAudit(String auditId) {
        DeleteBuilder<AuditClassCategory, String> builder = deleteBuilder();
        try {
            // This removes rows whose audit column equals auditId, the same statement as
            // deleteForAudit and deleteByAudit. An unknown id deletes nothing.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditClassCategory entries", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder<AuditClassCategory, String> builder = deleteBuilder();
        try {
            // The statement is identical to clearForAudit.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditClassCategory entries", e);
        }
    }

    /**
     * Deletes every row of the audit.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditClassCategory, String> builder = deleteBuilder();
        try {
            // The statement is identical to clearForAudit.
            builder.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditClassCategory entries", e);
        }
    }
}
