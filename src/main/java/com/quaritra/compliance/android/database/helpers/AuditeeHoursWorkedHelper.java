/*
 * Fetches AuditeeHoursWorked rows for a set of auditees, optionally only those changed after the
 * last sync. getInstance builds one DAO on the shared connection source at first call and returns
 * it from then on. The query gathers the auditees' ids into an IN filter and adds a strict
 * modified-after condition only when a sync time is present. SQL errors are rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeHoursWorked;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link AuditeeHoursWorked} class.
 */
public class AuditeeHoursWorkedHelper extends CMOBaseDaoImpl<AuditeeHoursWorked, String> {
    /**
     * Shared DAO. It is set once in getInstance and never cleared.
     */
    private static CMOBaseDaoImpl instance;

    private AuditeeHoursWorkedHelper(ConnectionSource connectionSource, Class<AuditeeHoursWorked> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed build leaves instance null, so the next call retries.
     */
    public static synchronized AuditeeHoursWorkedHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeHoursWorkedHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeHoursWorked.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeHoursWorkedHelper) instance;
    }

    private static final String COLUMN_AUDITEE_ID = AuditeeHoursWorked.COL_AUDITEE;
    private static final String COLUMN_MODIFIED_DATE_TIME = AuditeeHoursWorked.COL_MODIFIED_DATE;

    /**
     * Rows of the given auditees changed after the date; a null date means no lower bound.
     */
    public List<AuditeeHoursWorked> selectByAuditee(List<Auditee> auditees, Date lastSyncTime) {
        // Ids are taken in list order, duplicates included, for a single IN query.
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            // The where clause is held in a variable so that the date condition can be appended
            // conditionally after the IN clause.
            Where<AuditeeHoursWorked, String> where = queryBuilder().where();
            where.in(COLUMN_AUDITEE_ID, auditeeIds);
            // gt excludes rows stamped exactly at lastSyncTime. A sync time of 12:00 skips a row
            // modified at 12:00 and returns one modified at 12:01.
            if (lastSyncTime != null) {
                where.and().gt(COLUMN_MODIFIED_DATE_TIME, lastSyncTime);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeHoursWorked entries of auditees", e);
        }
    }
}
