/*
 * Manages the link rows between an event template's CBI, its zero stage, and template projections:
 * it turns a CBI id into projection ids, lists the rows of one template and deletes them.
 * getInstance creates the DAO once on the app-wide connection source and returns it on every call.
 * Only the database calls sit inside try blocks, and their SQLExceptions are rethrown as
 * IllegalStateException. The id mapping runs after the query.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link EventTemplateZeroStageQTemplateProjection} class: the template projections
 * of the zero stage (CBI) of an event template.
 */
public class EventTemplateZeroStageQTemplateProjectionHelper extends CMOBaseDaoImpl<EventTemplateZeroStageQTemplateProjection, Integer> {
    /**
     * The shared DAO, created lazily in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private EventTemplateZeroStageQTemplateProjectionHelper(ConnectionSource connectionSource, Class<EventTemplateZeroStageQTemplateProjection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The lock ensures a single DAO. When construction throws, instance stays null, so a later
     * call retries.
     */
    public static synchronized EventTemplateZeroStageQTemplateProjectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateZeroStageQTemplateProjectionHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateZeroStageQTemplateProjection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateZeroStageQTemplateProjectionHelper) instance;
    }

    private static final String COLUMN_QTEMPLATE_ID = EventTemplateZeroStageQTemplateProjection.COL_QTEMPLATE;
    private static final String COLUMN_CBI_ID = EventTemplateZeroStageQTemplateProjection.COL_EVENT_TEMPLATE_CBI;

    /**
     * The QTemplateProjection ids of the CBI (the zero stage).
     */
    public List<Long> getByEventTemplateCBI(String eventTemplateCBIID) {
        // Declared outside the try so the mapping after it can read the rows once the query has
        // succeeded.
        List<EventTemplateZeroStageQTemplateProjection> rows;
        try {
            rows = queryBuilder().where().eq(COLUMN_CBI_ID, eventTemplateCBIID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get projections of event template CBI", e);
        }
        // Presized to the row count. It collects each row's projection id in query order, keeps
        // duplicates, and is empty when the CBI has no rows.
        List<Long> ids = new ArrayList<>(rows.size());
        for (EventTemplateZeroStageQTemplateProjection row : rows) {
            ids.add(row.qTemplateProjectionID);
        }
        return ids;
    }

    public List<EventTemplateZeroStageQTemplateProjection> getForTemplate(long qTemplateId) {
        try {
            // Returns every zero-stage link row of the template, whatever CBI it belongs to.
            return queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get EventTemplateZeroStageQTemplateProjection entries of template", e);
        }
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<EventTemplateZeroStageQTemplateProjection, Integer> builder = deleteBuilder();
        try {
            // The where clause must be attached before prepare. Otherwise the delete would match
            // every row of the table.
            builder.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete EventTemplateZeroStageQTemplateProjection entries", e);
        }
    }
}
