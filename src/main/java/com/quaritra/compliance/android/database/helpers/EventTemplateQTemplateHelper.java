/*
 * Provides data access for EventTemplateQTemplate rows, which pair an event template with a
 * QTemplate and carry an AutoInitiate flag. Access goes through one lazily created instance on the
 * shared connection source. Lookups go by QTemplate id, event template id or both, most of them
 * limited to auto-initiated links. Each method builds its clauses on a single ORMLite Where taken
 * from a fresh query builder.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateQTemplate;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EventTemplateQTemplateHelper extends CMOBaseDaoImpl<EventTemplateQTemplate, String> {
    private static CMOBaseDaoImpl instance;

    private EventTemplateQTemplateHelper(ConnectionSource connectionSource, Class<EventTemplateQTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A SQLException becomes IllegalStateException, and the instance
     * stays null for a retry.
     */
    public static synchronized EventTemplateQTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplateQTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateQTemplateHelper) instance;
    }

    public List<EventTemplateQTemplate> getByQTemplateOrEventTemplate(Long qTemplateId, String eventTemplateId) {
        List<EventTemplateQTemplate> eventTemplateQTemplates;
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // Matches auto-initiated links whose QTemplateID equals qTemplateId or whose
            // EventTemplateID equals eventTemplateId. Each and combines the two clauses just
            // pushed, and or then joins the two results.
            eventTemplateQTemplates = where.or(
                    where.and(where.eq("QTemplateID", qTemplateId),
                            where.eq("AutoInitiate", true)),
                    where.and(where.eq("EventTemplateID", eventTemplateId),
                            where.eq("AutoInitiate", true))
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId event template ids by qtemplate id");
        }
        return eventTemplateQTemplates;
    }

    public List<EventTemplateQTemplate> getByQtemplate(long qTemplateId, boolean lookForAutoInitiate) {
        List<EventTemplateQTemplate> eventTemplateQTemplates;
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // With the flag set, only links flagged AutoInitiate are returned; without it, every
            // link of the QTemplate is returned.
            if (lookForAutoInitiate) {
                eventTemplateQTemplates = where.and(where.eq("QTemplateID", qTemplateId),
                        where.eq("AutoInitiate", true)).query();
            } else {
                eventTemplateQTemplates = where.eq("QTemplateID", qTemplateId).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId eventTemplateQTemplate entries", e);
        }
        return eventTemplateQTemplates;
    }

    public List<EventTemplateQTemplate> getAutoInitiatedForTemplateList(List<EventTemplate> eventTemplates) {
        // Collects the given templates' ids so that a single IN query returns every auto-initiated
        // link for any of them.
        List<String> etIds = new ArrayList<>();
        for (EventTemplate e:eventTemplates) {
            etIds.add(e.eventTemplateId);
        }
        List<EventTemplateQTemplate> eventTemplateQTemplates;
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            eventTemplateQTemplates = where.and(
                    where.eq("AutoInitiate", true),
                    where.in("EventTemplateID",etIds)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId eventTemplateQTemplate entries", e);
        }
        return eventTemplateQTemplates;
    }

    public EventTemplateQTemplate getEventTemplateQTemplate(String qTemplateId, String eventTemplateId) {
        EventTemplateQTemplate eventTemplateQTemplate;
        Where<EventTemplateQTemplate, String> where = queryBuilder().where();
        try {
            // Returns the first link for this QTemplate and event template pair, or null if none
            // exists.
            eventTemplateQTemplate = where.and(where.eq("QTemplateID", qTemplateId),where.eq("EventTemplateID", eventTemplateId)).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getEventTemplateQTemplate",e);
        }
        return eventTemplateQTemplate;
    }
}
