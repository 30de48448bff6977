/*
 * Wraps AuditeeType rows in a shared ORMLite DAO created lazily by a synchronized getInstance. It
 * also offers static accessors that store and read an AuditeeType, a list of them or a BushTree in
 * a DataBundle, plus a raw SQL lookup of the types linked to one auditee through the
 * AuditeeAuditeeType table. The constructor is public, so code may build instances apart from the
 * shared one.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for AuditeeType entity
 * <p/>
 * *************************************************************
 */

public class AuditeeTypeHelper extends CMOBaseDaoImpl<AuditeeType, Long> {
    /**
     * Filled on the first getInstance call and cast back to AuditeeTypeHelper on each return.
     */
    private static CMOBaseDaoImpl instance;

    public static synchronized AuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeTypeHelper(
                        HelperFactory.getHelper().getConnectionSource(), AuditeeType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeTypeHelper) instance;
    }

    public AuditeeTypeHelper(ConnectionSource connectionSource, Class<AuditeeType> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * The object, list and tree accessors all use the key "AuditeeType", so a reader must call the
     * get method that matches what was put.
     */
    public static void putObjectToBundle(DataBundle bundle, AuditeeType auditeeType) {
        bundle.putObject("AuditeeType", auditeeType);
    }

    public static AuditeeType getObjectFromBundle(DataBundle bundle) {
        return (AuditeeType) bundle.getObject("AuditeeType");
    }

    public static void putListToBundle(DataBundle bundle, List<AuditeeType> auditeeType) {
        bundle.putList("AuditeeType", auditeeType);
    }

    public static List<AuditeeType> getListFromBundle(DataBundle bundle) {
        // Unchecked cast: a list of another element type stored under this key would fail only
        // when its elements are used.
        return (List<AuditeeType>) bundle.getList("AuditeeType");
    }

    /**
     * The subquery gathers AuditeeTypeIDs linked to the auditee, and the outer query loads those
     * types. LIKE lets % or _ in auditeeID act as wildcards. Unlike most helpers here, a SQL
     * failure prints the stack trace and returns null, so callers must check for null.
     */
    public List<AuditeeType> getAuditeeTypeList(String auditeeID) {
        String queryString = "SELECT * "
                + "FROM AuditeeType WHERE AuditeeTypeID IN ( SELECT AuditeeTypeID "
                + "FROM AuditeeAuditeeType WHERE AuditeeID LIKE ?);";
        try {
            // getRawRowMapper maps each raw result row onto an AuditeeType, and getResults loads
            // them all into a list.
            return queryRaw(queryString, getRawRowMapper(), auditeeID).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }


    public static void putBushTreeToBundle(DataBundle mDataBundle, BushTree tree) {
        mDataBundle.putBushTree("AuditeeType", tree);
    }

    public static BushTree getBushTreeFromBundle(DataBundle mDataBundle) {
        return mDataBundle.getBushTree("AuditeeType");
    }

}
