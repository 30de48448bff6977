package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO helper to the {@link Audit} class.
 */
public class AuditHelper extends CMOBaseDaoImpl<Audit, String> {
    private static CMOBaseDaoImpl instance;

    private AuditHelper(ConnectionSource connectionSource, Class<Audit> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AuditHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditHelper(HelperFactory.getHelper().getConnectionSource(), Audit.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditHelper) instance;
    }

    private static final String KEY_OBJECT = "Audit";
    /**
     * AuditMiner reads the list under this key directly.
     */
    private static final String KEY_LIST = "Audit";

    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    private static final long ALL_GROUPS_ID = -2L;
    private static final long ALL_STATUSES_CODE = -2L;

    private static final String COLUMN_AUDIT_ID = Audit.COL_ID;
    private static final String COLUMN_GROUP_ID = Audit.COL_GROUP;
    private static final String COLUMN_AUDITEE_ID = Audit.COL_AUDITEE;
    private static final String COLUMN_QTEMPLATE_ID = Audit.COL_QTEMPLATE;
    private static final String COLUMN_SYNC_STATUS_CODE = Audit.COL_SYNC_STATUS;
    private static final String COLUMN_SPECIFIC_STATUS_ID = Audit.COL_SPECIFIC_STATUS;
    private static final String COLUMN_COMPLETED_DATE_TIME = Audit.COL_COMPLETED_DATE;
    private static final String COLUMN_MODIFIED_DATE_TIME = Audit.COL_MODIFIED_DATE;
    private static final String COLUMN_WORKFLOW_RESPONSIBLE_PARTY = Audit.COL_WORKFLOW_RESPONSIBLE;
    /**
     * The date an audit is listed under, with the same fallback as the audits list. Query arguments
     * are bound as text on Android and COALESCE has no column affinity, so they are CAST to compare
     * as numbers.
     */
    private static final String AUDIT_LIST_DATE = "COALESCE(" + Audit.COL_AUDIT_DATE + ", StartAuditDate, StartDate)";

    public static void putObjectToBundle(DataBundle bundle, Audit audit) {
        bundle.putObject(KEY_OBJECT, audit);
    }

    /**
     * Null when the bundle holds no audit.
     */
    public static Audit getObjectFromBundle(DataBundle bundle) {
        return (Audit) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<Audit> audits) {
        bundle.putList(KEY_LIST, audits);
    }

    /**
     * Null when no list has been stored yet.
     */
    public static List<Audit> getListFromBundle(DataBundle bundle) {
        return (List<Audit>) bundle.getList(KEY_LIST);
    }

    public List<Audit> getByStatus(int syncStatusCode) {
        try {
            return queryBuilder().where().eq(COLUMN_SYNC_STATUS_CODE, syncStatusCode).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audits by sync status", e);
        }
    }

    /**
     * AuditID to ModifiedDateTime of every stored audit, in a mutable map.
     */
    public Map<String, Date> getAllAuditsModifiedDateTime() {
        Map<String, Date> result = new HashMap<>();
        try {
            List<Audit> audits = queryBuilder().selectColumns(COLUMN_AUDIT_ID, COLUMN_MODIFIED_DATE_TIME).query();
            for (Audit audit : audits) {
                result.put(audit.auditId, audit.modifiedDateTime);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audits modified date/time", e);
        }
        return result;
    }

    /**
     * The audits list filter: the group with its whole subtree in groupTree (-2 = all groups),
     * the auditee (the all-auditees id = any), the specific status (null or the all-statuses
     * placeholder = any) and the listed date range (a null bound is open).
     */
    public List<Audit> getAuditsModern(BushTree groupTree, long groupId, String auditeeId, SpecificAuditStatus status,
                                       Date from, Date to) {
        try {
            Where<Audit, String> where = queryBuilder().where();
            // Always-true first clause, so the optional filters below can all be and-ed on.
            where.isNotNull(COLUMN_AUDIT_ID);
            if (groupId != ALL_GROUPS_ID) {
                where.and().in(COLUMN_GROUP_ID, GroupHelper.getGroupWithSubgroups(groupTree, groupId));
            }
            if (!ALL_AUDITEES_ID.equals(auditeeId)) {
                where.and().eq(COLUMN_AUDITEE_ID, auditeeId);
            }
            if (status != null && status.auditStatusCode != ALL_STATUSES_CODE) {
                where.and().eq(COLUMN_SPECIFIC_STATUS_ID, status.specificAuditStatusId);
            }
            if (from != null) {
                where.and().raw(AUDIT_LIST_DATE + " >= CAST(? AS INTEGER)", new SelectArg(SqlType.LONG, from.getTime()));
            }
            if (to != null) {
                where.and().raw(AUDIT_LIST_DATE + " <= CAST(? AS INTEGER)", new SelectArg(SqlType.LONG, to.getTime()));
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get audits", e);
        }
    }


    /**
     * The latest completed audit with the same group, auditee and template, used to copy values
     * from the previous form; null when there is none. A null group or auditee matches NULL.
     */
    public Audit getAuditByGroupAuditeeQtemplateID(Long groupId, String auditeeId, long qTemplateId) {
        try {
            Where<Audit, String> where = queryBuilder()
                    .orderBy(COLUMN_COMPLETED_DATE_TIME, false)
                    .where();
            where.eq(COLUMN_QTEMPLATE_ID, qTemplateId).and().isNotNull(COLUMN_COMPLETED_DATE_TIME);
            if (groupId == null) {
                where.and().isNull(COLUMN_GROUP_ID);
            } else {
                where.and().eq(COLUMN_GROUP_ID, groupId);
            }
            if (auditeeId == null) {
                where.and().isNull(COLUMN_AUDITEE_ID);
            } else {
                where.and().eq(COLUMN_AUDITEE_ID, auditeeId);
            }
            return where.queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get previous audit", e);
        }
    }

    /**
     * Number of workflow responsible parties stored for the audit (0 or 1).
     */
    public long getWorkflowResponsibleList(Audit audit) {
        try {
            return queryBuilder().where()
                    .eq(COLUMN_AUDIT_ID, audit.auditId)
                    .and().isNotNull(COLUMN_WORKFLOW_RESPONSIBLE_PARTY)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count workflow responsible parties", e);
        }
    }

    /**
     * Stamps the save time on the audit, then stores it.
     */
    public void createOrUpdate(Audit audit, Date modifiedDate) {
        audit.modifiedDateTime = modifiedDate;
        createOrUpdate(audit);
    }
}
