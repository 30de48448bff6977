/*
 * Keeps one shared ORMLite DAO for AuditeeQTemplate rows and adds a bulk delete by question
 * template. The private constructor means callers go through getInstance, whose synchronized null
 * check creates the DAO on first use from HelperFactory's connection source and returns that same
 * object afterwards. SQLExceptions from creation or deletion are rethrown as
 * IllegalStateException, so callers handle no checked exceptions.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditeeQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for AuditeeQTemplate entity
 * <p/>
 * *************************************************************
 */
public class AuditeeQTemplateHelper extends CMOBaseDaoImpl<AuditeeQTemplate, Integer> {
    /**
     * Declared as the base DAO type and cast back to AuditeeQTemplateHelper on return; it is
     * assigned only inside getInstance.
     */
    private static CMOBaseDaoImpl instance;

    public static synchronized AuditeeQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeQTemplateHelper) instance;
    }

    private AuditeeQTemplateHelper(ConnectionSource connectionSource, Class<AuditeeQTemplate> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public void deleteByTemplate(long id) {
        DeleteBuilder<AuditeeQTemplate, Integer> deleteBuilder = deleteBuilder();
        try {
            // Matches every row whose QTemplateID equals id, so all links to that template go in
            // one statement; no matching rows is not an error.
            deleteBuilder.where().eq("QTemplateID", id);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditeeQTemplate entries", e);
        }
    }
}
