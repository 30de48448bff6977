/*
 * Looks up rows of the AuditeeAuditeeType link table from either side: one auditee id, one auditee
 * type id, or a list of auditees. getInstance builds one DAO on the shared connection source the
 * first time and returns it on every later call. Each query is a single where filter on one of two
 * column names taken from the entity. SQL failures surface as IllegalStateException with the cause
 * attached.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link AuditeeAuditeeType} class: links auditees to their types.
 */
public class AuditeeAuditeeTypeHelper extends CMOBaseDaoImpl<AuditeeAuditeeType, Integer> {
    /**
     * Single shared DAO with an Integer key. It is assigned only in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private AuditeeAuditeeTypeHelper(ConnectionSource connectionSource, Class<AuditeeAuditeeType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The class-level lock guards lazy creation. When construction throws, instance stays null, so
     * the next call retries.
     */
    public static synchronized AuditeeAuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeAuditeeTypeHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeAuditeeType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeAuditeeTypeHelper) instance;
    }

    private static final String COLUMN_AUDITEE_ID = AuditeeAuditeeType.COL_AUDITEE;
    private static final String COLUMN_AUDITEE_TYPE_ID = AuditeeAuditeeType.COL_AUDITEE_TYPE;

    public List<AuditeeAuditeeType> getForAuditeeId(String auditeeId) {
        try {
            // Returns all link rows of one auditee, which are its type links, or an empty list if
            // there are none.
            return queryBuilder().where().eq(COLUMN_AUDITEE_ID, auditeeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeAuditeeType entries", e);
        }
    }

    public List<AuditeeAuditeeType> getForAuditeeType(long auditeeTypeId) {
        try {
            // The reverse direction: every auditee link that carries the given type id.
            return queryBuilder().where().eq(COLUMN_AUDITEE_TYPE_ID, auditeeTypeId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeAuditeeType entries of type", e);
        }
    }

    public List<AuditeeAuditeeType> selectByAuditee(List<Auditee> auditees) {
        // The auditee ids are gathered in list order for a single IN query. Rows of several
        // auditees come back in one flat list that is not grouped by auditee.
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDITEE_ID, auditeeIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditeeAuditeeType entries of auditees", e);
        }
    }
}
