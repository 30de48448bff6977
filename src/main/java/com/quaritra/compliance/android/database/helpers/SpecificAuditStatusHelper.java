/*
 * Serves SpecificAuditStatus rows through one shared DAO. It offers a list of statuses filtered by
 * code and a lookup by status code backed by an in-memory map. The map is filled from a full table
 * read the first time getStatusByCode runs and is reused for every later call, so rows changed
 * after that are not seen by the lookup.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecificAuditStatusHelper extends CMOBaseDaoImpl<SpecificAuditStatus, Long>
{
    private static CMOBaseDaoImpl instance;

    /**
     * Static map keyed by auditStatusCode. It stays null until the first getStatusByCode call, and
     * because it is public, other classes can read it or set it back to null, which makes the next
     * lookup reload it.
     */
    public static Map<Long, SpecificAuditStatus> statuses;

    public static synchronized SpecificAuditStatusHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new SpecificAuditStatusHelper(HelperFactory.getHelper().getConnectionSource(), SpecificAuditStatus.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificAuditStatusHelper)instance;
    }

    private static final String COLUMN_AUDIT_STATUS_CODE = "AuditStatusCode";

    private SpecificAuditStatusHelper(ConnectionSource connectionSource, Class<SpecificAuditStatus> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public List<SpecificAuditStatus> getStatuses()
    {
        try
        {
            // Only codes 1 through 5 are requested, so rows with any other AuditStatusCode are
            // left out of the result.
            List<Integer> list = Arrays.asList(1, 2, 3, 4 ,5);
            return queryBuilder()
                    .where().in(COLUMN_AUDIT_STATUS_CODE, list)
                    .query();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot get statuses", e);
        }
    }

    /**
     * Synchronized so the map is filled only once. If two rows share a code, the one that comes
     * later in queryForAll order replaces the earlier one. A code with no row returns null.
     */
    public synchronized SpecificAuditStatus getStatusByCode(long auditStatusCode)
    {
        if (statuses == null)
        {
            statuses = new HashMap<>();
            List<SpecificAuditStatus> objects = queryForAll();
            for (SpecificAuditStatus o : objects)
            {
                statuses.put(o.auditStatusCode, o);
            }
        }
        return statuses.get(auditStatusCode);
    }
}
