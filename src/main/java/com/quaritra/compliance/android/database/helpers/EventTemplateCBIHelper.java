/*
 * Provides data access for EventTemplateCBI rows with string keys, through one lazily created
 * instance on the shared connection source. Lookups take an event template, either as the object
 * or as its id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateCBI;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class EventTemplateCBIHelper extends CMOBaseDaoImpl<EventTemplateCBI, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation. A SQLException becomes IllegalStateException and leaves instance
     * null for the next call.
     */
    public static synchronized EventTemplateCBIHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateCBIHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateCBI.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateCBIHelper) instance;
    }

    private EventTemplateCBIHelper(ConnectionSource connectionSource, Class<EventTemplateCBI> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public EventTemplateCBI getByEventTemplate(EventTemplate eventTemplate) {
        // Delegates using the template's id.
        return getByEventTemplateId(eventTemplate.eventTemplateId);
    }

    public EventTemplateCBI getByEventTemplateId(String eventTemplateId) {
        EventTemplateCBI result = null;
        try {
            // Returns the first row whose EventTemplateID matches, or null when none does.
            result = queryBuilder().where().eq("EventTemplateID", eventTemplateId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId EventTemplateCBI entry by eventTemplate id", e);
        }
        return result;
    }
}
