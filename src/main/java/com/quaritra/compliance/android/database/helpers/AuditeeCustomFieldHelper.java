/*
 * Reads the custom field values of auditees: all values of one auditee, one auditee's value of one
 * field, or the values of several auditees changed since a sync time. getInstance creates one DAO
 * on the app-wide connection source on first use and hands the same one back afterwards. The sync
 * query builds its where clause in steps, so the date filter is added only when a time is given.
 * All SQL errors become IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link AuditeeCustomField} class.
 */
public class AuditeeCustomFieldHelper extends CMOBaseDaoImpl<AuditeeCustomField, String> {
    /**
     * The one DAO shared by all callers. It is set lazily in getInstance and never reset.
     */
    private static CMOBaseDaoImpl instance;

    private AuditeeCustomFieldHelper(ConnectionSource connectionSource, Class<AuditeeCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls share one DAO. A failed build stores nothing and is
     * retried on the next call.
     */
    public static synchronized AuditeeCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeCustomFieldHelper) instance;
    }

    private static final String COLUMN_AUDITEE_ID = AuditeeCustomField.COL_AUDITEE;
    private static final String COLUMN_CUSTOM_FIELD_ID = AuditeeCustomField.COL_CUSTOM_FIELD_ID;
    private static final String COLUMN_MODIFIED_DATE_TIME = AuditeeCustomField.COL_MODIFIED_DATE;

    public List<AuditeeCustomField> getByAuditee(String auditeeId) {
        try {
            // Returns every custom field row of the auditee, or an empty list if it has none.
            return queryBuilder().where().eq(COLUMN_AUDITEE_ID, auditeeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeCustomField entries", e);
        }
    }

    /**
     * The auditee's value of the custom field, or null.
     */
    public AuditeeCustomField getByTmplIdAndAuditee(long customFieldId, String auditeeId) {
        try {
            // Both the field id and the auditee id must match. queryForFirst stops at the first
            // matching row and applies no ordering.
            return queryBuilder().where()
                    .eq(COLUMN_CUSTOM_FIELD_ID, customFieldId)
                    .and().eq(COLUMN_AUDITEE_ID, auditeeId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find auditee custom field", e);
        }
    }

    /**
     * Rows of the given auditees changed after the date; a null date means no lower bound.
     */
    public List<AuditeeCustomField> selectByAuditee(List<Auditee> auditees, Date lastSyncTime) {
        // Ids are collected in list order and fed to a single IN filter, so all auditees are
        // fetched in one query.
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            // The Where is kept in a variable so clauses can be added one by one. The IN clause
            // comes first, and the date clause is joined with and() only when needed, so a null
            // lastSyncTime leaves the query as the IN filter alone.
            Where<AuditeeCustomField, String> where = queryBuilder().where();
            where.in(COLUMN_AUDITEE_ID, auditeeIds);
            // gt is strict, so a row modified exactly at lastSyncTime is left out. With a sync
            // time of 10:00:00, a row stamped 10:00:00 is skipped and one stamped 10:00:01 is
            // returned.
            if (lastSyncTime != null) {
                where.and().gt(COLUMN_MODIFIED_DATE_TIME, lastSyncTime);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeCustomField entries of auditees", e);
        }
    }
}
