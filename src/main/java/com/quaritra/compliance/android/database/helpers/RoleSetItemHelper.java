/*
 * Gives single-instance DAO access to RoleSetItem rows keyed by an integer id, with a bulk delete
 * and a query that both filter on the QTemplateId column. getInstance builds the helper once from
 * the shared connection source, and both filter methods turn any SQLException into an
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RoleSetItemHelper extends CMOBaseDaoImpl<RoleSetItem, Integer>
{
    /**
     * Held as the base type and cast on return; null until the first successful construction.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * The helper is built only on the first call, and synchronization stops two threads from each
     * creating one.
     */
    public static synchronized RoleSetItemHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new RoleSetItemHelper(HelperFactory.getHelper().getConnectionSource(), RoleSetItem.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (RoleSetItemHelper)instance;
    }

    private RoleSetItemHelper(ConnectionSource delegate, Class<RoleSetItem> dataClass) throws SQLException
    {
        super(delegate, dataClass);
    }

    /**
     * Removes every RoleSetItem whose QTemplateId equals the given id in one DELETE statement,
     * without loading the rows first. When no rows match, nothing is deleted and no error is
     * raised.
     */
    public void deleteByTemplate(long qTemplateId)
    {
        DeleteBuilder<RoleSetItem, Integer> deleteBuilder = deleteBuilder();
        try
        {
            deleteBuilder.where().eq("QTemplateId", qTemplateId);
            delete(deleteBuilder.prepare());
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot delete RoleSetItem entries", e);
        }
    }

    public List<RoleSetItem> getForTemplate(long qTemplateId)
    {
        try
        {
            // Returns an empty list, not null, when the template has no items.
            return queryBuilder().where().eq("QTemplateId", qTemplateId).query();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot find RoleSetItem by qTemplateId", e);
        }
    }

}
