/*
 * Selects the default actions that apply to a given Action through one shared DAO. It filters by
 * the action's category when that category is set and is not -2, and otherwise reads the full
 * table.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.StandaloneDefaultAction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StandaloneDefaultActionHelper extends CMOBaseDaoImpl<StandaloneDefaultAction,Long>
{
    private static CMOBaseDaoImpl instance;

    public static synchronized StandaloneDefaultActionHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new StandaloneDefaultActionHelper(HelperFactory.getHelper().getConnectionSource(), StandaloneDefaultAction.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (StandaloneDefaultActionHelper)instance;
    }

    private StandaloneDefaultActionHelper(ConnectionSource connectionSource, Class<StandaloneDefaultAction> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * There are three outcomes. A null action returns null. An action whose actionCategoryId is
     * null or -2 returns every row. Any other category id returns only the rows whose CategoryID
     * equals it; for example, 5 filters to CategoryID = 5, while -2 is handled like a null
     * category.
     */
    public List<StandaloneDefaultAction> select(Action action)
    {
        if (action != null && action.actionCategoryId!=null && action.actionCategoryId!=-2)
            try
            {
                return queryBuilder().where().eq("CategoryID", action.actionCategoryId).query();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
        else if (action != null)
        {
            return queryForAll();
        }
        return null;
    }

}
