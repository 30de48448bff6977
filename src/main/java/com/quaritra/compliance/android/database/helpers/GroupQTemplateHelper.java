/*
 * Removes GroupQTemplate rows, keyed by Integer, for a template id through a shared ORMLite DAO
 * that getInstance creates on its first call. The deletion runs as one prepared DELETE statement,
 * so rows are not loaded before removal.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.GroupQTemplate;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link GroupQTemplate} class.
 */
public class GroupQTemplateHelper extends CMOBaseDaoImpl<GroupQTemplate, Integer> {

    /**
     * Single DAO, created lazily and cast back to this type on return.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so only one DAO is built. A SQLException during construction leaves the field
     * null and is rethrown as IllegalStateException.
     */
    public static synchronized GroupQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupQTemplateHelper(HelperFactory.getHelper().getConnectionSource(),
                        GroupQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (GroupQTemplateHelper) instance;
    }

    private GroupQTemplateHelper(ConnectionSource connectionSource, Class<GroupQTemplate> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByTemplate(long templateId) {
        DeleteBuilder<GroupQTemplate, Integer> deleteBuilder = deleteBuilder();
        try {
            // Every row whose QTemplateID equals the given id is removed, whatever the group.
            deleteBuilder.where().eq("QTemplateID", templateId);
            PreparedDelete<GroupQTemplate> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete GroupQTemplate entries", e);
        }
    }
}
