/*
 * Manages TemplateAuditFilterStatus rows through one shared DAO and deletes all rows for a
 * template in one statement. The DAO is created on the first getInstance call with the object
 * cache turned off.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.TemplateAuditFilterStatus;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TemplateAuditFilterStatusHelper extends CMOBaseDaoImpl<TemplateAuditFilterStatus, Long>
{
    private static CMOBaseDaoImpl instance;

    public static synchronized TemplateAuditFilterStatusHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new TemplateAuditFilterStatusHelper(HelperFactory.getHelper().getConnectionSource(), TemplateAuditFilterStatus.class);
                // With the object cache off, each query builds fresh objects from the database
                // instead of reusing cached instances for the same id.
                instance.setObjectCache(false);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (TemplateAuditFilterStatusHelper)instance;
    }

    private TemplateAuditFilterStatusHelper(ConnectionSource connectionSource, Class<TemplateAuditFilterStatus> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Deletes every row whose TemplateID equals the given id. Nothing is deleted when no rows
     * match, and a failure becomes IllegalStateException.
     */
    public void deleteByTemplate(long qTemplateId)
    {
        DeleteBuilder<TemplateAuditFilterStatus, Long> deleteBuilder = deleteBuilder();
        try
        {
            deleteBuilder.where().eq("TemplateID", qTemplateId);
            delete(deleteBuilder.prepare());
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("cannot delete TemplateAuditFilterStatus entries", e);
        }
    }
}
