/*
 * Returns the stages of one event template sorted by their position column, through a single DAO
 * that is created on first use. getInstance opens that DAO on the app-wide connection source and
 * keeps it for later calls. A failing query is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.EventTemplateStage;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link EventTemplateStage} class: the workflow stages of an event template.
 */
public class EventTemplateStageHelper extends CMOBaseDaoImpl<EventTemplateStage, String> {
    /**
     * The single DAO, assigned lazily in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private EventTemplateStageHelper(ConnectionSource connectionSource, Class<EventTemplateStage> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The class lock prevents duplicate construction. On SQLException nothing is stored, so the
     * next call retries.
     */
    public static synchronized EventTemplateStageHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateStageHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateStage.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateStageHelper) instance;
    }

    private static final String COLUMN_EVENT_TEMPLATE_ID = EventTemplateStage.COL_EVENT_TEMPLATE;
    private static final String COLUMN_POSITION = EventTemplateStage.COL_POSITION;

    /**
     * The stages of the event template in stage order, so that the list lines up by position with
     * the audit's workflow stages.
     */
    public List<EventTemplateStage> getByEventTemplateId(String eventTemplateId) {
        try {
            // orderBy is set on the builder before where() and is ascending (true), so the lowest
            // position comes first. Rows with equal positions have no defined order between them.
            return queryBuilder()
                    .orderBy(COLUMN_POSITION, true)
                    .where().eq(COLUMN_EVENT_TEMPLATE_ID, eventTemplateId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get stages of event template", e);
        }
    }
}
