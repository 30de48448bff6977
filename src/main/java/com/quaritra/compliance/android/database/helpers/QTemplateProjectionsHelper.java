/*
 * Gives one shared, lazily created DAO for template projections, keyed by Long ids, with two
 * template-scoped operations: collecting the ids of a template's projections and deleting all of
 * them in one statement. Database failures come back as an IllegalStateException that wraps the
 * SQLException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link QTemplateProjection} class.
 */
public class QTemplateProjectionsHelper extends CMOBaseDaoImpl<QTemplateProjection, Long> {
    private static CMOBaseDaoImpl instance;

    private QTemplateProjectionsHelper(ConnectionSource connectionSource, Class<QTemplateProjection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; a failed construction leaves the field null, so a later call
     * retries.
     */
    public static synchronized QTemplateProjectionsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateProjectionsHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateProjection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QTemplateProjectionsHelper) instance;
    }

    private static final String COLUMN_QTEMPLATE_ID = QTemplateProjection.COL_QTEMPLATE;

    public List<Long> getProjectionIDsByTemplateID(long qTemplateId) {
        List<QTemplateProjection> rows;
        try {
            // Every column of each matching row is loaded, although only the id is kept below.
            rows = queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get projections of template", e);
        }
        // Sized to the row count. The ids keep the query's row order, and a template without
        // projections yields an empty list.
        List<Long> ids = new ArrayList<>(rows.size());
        for (QTemplateProjection row : rows) {
            ids.add(row.qTemplateProjectionID);
        }
        return ids;
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateProjection, Long> builder = deleteBuilder();
        try {
            // Setting the where before prepare() limits the delete to this one template's rows.
            builder.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjection entries", e);
        }
    }
}
