/*
 * Holds one lazily created ORM data access object for QTemplateActionCategory rows, which are read
 * and deleted by their QTemplateID column.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateActionCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateActionCategoryHelper extends CMOBaseDaoImpl<QTemplateActionCategory, Integer> {
    /**
     * Public names for use by other classes; both methods here filter on COLUMN_QTEMPLATE_ID.
     */
    public static final String COLUMN_QTEMPLATE_ID = "QTemplateID";
    public static final String TABLE_NAME = "QTemplateActionCategory";
    private static CMOBaseDaoImpl instance;

    /**
     * Created on first call under the class lock; a SQLException leaves instance null and is
     * rethrown as IllegalStateException, so a later call tries again.
     */
    public synchronized static QTemplateActionCategoryHelper getInstance() {
        if(instance == null) {
            try {
                instance = new QTemplateActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateActionCategoryHelper) instance;
    }

    private QTemplateActionCategoryHelper(ConnectionSource connectionSource, Class<QTemplateActionCategory> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Package-private, so only code in this package can call it; returns every row of the template
     * in database order, or an empty list when none exist.
     */
    List<QTemplateActionCategory> selectForTemplateID(long qTemplateId)
    {
        QueryBuilder<QTemplateActionCategory, Integer> qb = queryBuilder();
        try {
            qb.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            return qb.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateActionCategory entries",e);
        }

    }

    public void deleteByTemplate(long templateId) {
        DeleteBuilder<QTemplateActionCategory, Integer> query = deleteBuilder();
        try {
            // A single DELETE removes every row with that template id; the row count that delete
            // returns is not used.
            query.where().eq(QTemplateActionCategoryHelper.COLUMN_QTEMPLATE_ID, templateId);
            delete(query.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateActionCategory entries", e);
        }
    }
}
