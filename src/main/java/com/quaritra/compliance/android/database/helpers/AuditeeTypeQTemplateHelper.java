/*
 * Keeps one shared ORMLite DAO for AuditeeTypeQTemplate rows and adds a bulk delete of the rows
 * tied to one question template. getInstance is the only way in, because the constructor is
 * private; its synchronized null check creates the DAO once from HelperFactory's connection
 * source. SQLExceptions come back as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeTypeQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for AuditeeTypeQTemplate entity
 * <p/>
 * *************************************************************
 */
public class AuditeeTypeQTemplateHelper extends CMOBaseDaoImpl<AuditeeTypeQTemplate, Integer> {
    /**
     * Set once by getInstance and cast to the concrete helper on return.
     */
    private static CMOBaseDaoImpl instance;

    public static synchronized AuditeeTypeQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeTypeQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeTypeQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeTypeQTemplateHelper) instance;
    }

    private AuditeeTypeQTemplateHelper(ConnectionSource connectionSource, Class<AuditeeTypeQTemplate> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public void deleteByTemplate(long id) {
        DeleteBuilder<AuditeeTypeQTemplate, Integer> deleteBuilder = deleteBuilder();
        try {
            // Removes every row whose QTemplateID equals id in one statement; a template with no
            // rows deletes nothing and raises no error.
            deleteBuilder.where().eq("QTemplateID", id);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditeeQTemplate entries", e);
        }
    }
}
