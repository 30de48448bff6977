/*
 * Manages the link rows between event template stages and template projections: it resolves a
 * stage to its projection ids, lists the rows of one template and deletes them. The DAO comes from
 * getInstance, which builds it once on the shared connection source. getByEventTemplateStageId
 * runs its query inside the try and maps rows to ids after it, so only the database call is
 * wrapped. SQL errors become IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.EventTemplateStageQTemplateProjection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link EventTemplateStageQTemplateProjection} class: the template projections
 * of an event template stage.
 */
public class EventTemplateStageQTemplateProjectionHelper extends CMOBaseDaoImpl<EventTemplateStageQTemplateProjection, Integer> {
    /**
     * The one DAO, set only by getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private EventTemplateStageQTemplateProjectionHelper(ConnectionSource connectionSource, Class<EventTemplateStageQTemplateProjection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed build stores nothing and is retried on the next call.
     */
    public static synchronized EventTemplateStageQTemplateProjectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateStageQTemplateProjectionHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateStageQTemplateProjection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateStageQTemplateProjectionHelper) instance;
    }

    private static final String COLUMN_QTEMPLATE_ID = EventTemplateStageQTemplateProjection.COL_QTEMPLATE;
    private static final String COLUMN_STAGE_ID = EventTemplateStageQTemplateProjection.COL_EVENT_TEMPLATE_STAGE;

    /**
     * The QTemplateProjection ids linked to the stage.
     */
    public List<Long> getByEventTemplateStageId(String eventTemplateStageId) {
        // The list is declared before the try so that the mapping below can use it once the query
        // succeeds.
        List<EventTemplateStageQTemplateProjection> rows;
        try {
            rows = queryBuilder().where().eq(COLUMN_STAGE_ID, eventTemplateStageId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get projections of event template stage", e);
        }
        // The list is presized to the row count. It holds one id per row, in query order, with
        // duplicates kept, and is empty when the stage has no rows.
        List<Long> ids = new ArrayList<>(rows.size());
        for (EventTemplateStageQTemplateProjection row : rows) {
            ids.add(row.qTemplateProjectionID);
        }
        return ids;
    }

    public List<EventTemplateStageQTemplateProjection> getForTemplate(long qTemplateId) {
        try {
            // Returns the link rows whose template column equals qTemplateId, across all stages.
            return queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get EventTemplateStageQTemplateProjection entries of template", e);
        }
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<EventTemplateStageQTemplateProjection, Integer> builder = deleteBuilder();
        try {
            // The filter must be set before prepare. Without it, the prepared delete would remove
            // every row of the table.
            builder.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete EventTemplateStageQTemplateProjection entries", e);
        }
    }
}
