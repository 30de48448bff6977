/*
 * Provides data access for EventTemplate rows, keyed by string id, through one lazily created
 * instance on the shared connection source. Templates can be selected by an audit's group and that
 * group's ancestors, by QTemplate, auto-initiate flag and group in hand-built SQL, by having no
 * EventTemplateQTemplate link, or by id list. The audit-based lookup calls GroupHelper to get the
 * group and its ancestors. Raw queries map rows back to EventTemplate through the DAO's raw row
 * mapper.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.Group;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EventTemplateHelper extends CMOBaseDaoImpl<EventTemplate, String> {
    private static CMOBaseDaoImpl instance;

    private EventTemplateHelper(ConnectionSource connectionSource, Class<EventTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized EventTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new EventTemplateHelper(HelperFactory.getHelper().getConnectionSource(), EventTemplate.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (EventTemplateHelper) instance;
    }

    public List<EventTemplate> getEventTemplatesByAuditGroups(Audit audit) {
        List<EventTemplate> eventTemplates;
        try {
            // An audit without a group sees only templates whose GroupID is null.
            if (audit.groupId == null) {
                eventTemplates = queryBuilder().where().isNull("GroupID").query();
            } else {
                Group group = GroupHelper.getInstance().queryForId(audit.groupId);
                // The audit's own group is appended to its ancestors so that templates tied to any
                // of them match. This means the list from getAncestors must accept add. Templates
                // with a null GroupID are not included on this branch.
                List<Group> groups = GroupHelper.getInstance().getAncestors(group);
                groups.add(group);
                List<Long> groupIds = new ArrayList<>();
                for (Group g : groups) {
                    groupIds.add(g.groupId);
                }
                eventTemplates = queryBuilder().where().in("GroupID", groupIds).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId event templates limited by group id", e);
        }
        return eventTemplates;
    }

    public List<EventTemplate> getEventTemplatesByAuditGroups(long qTemplateId, Long groupId,
                                                              boolean autoInitiate) {
        // The 1=1 lets every optional filter below start with AND.
        String query = "SELECT * FROM EventTemplate WHERE 1=1 ";

        // A qTemplateId of 0 means no template filter. Otherwise only templates linked to it in
        // EventTemplateQTemplate remain, and with autoInitiate only links with AutoInitiate = 1.
        // For example, 7 with autoInitiate true appends WHERE QTemplateID = 7 AND AutoInitiate = 1
        // inside the subquery.
        if (qTemplateId != 0) {
            if (autoInitiate) {
                query += " AND EventTemplateID IN (SELECT EventTemplateID FROM EventTemplateQTemplate " +
                        "WHERE QTemplateID = " + qTemplateId + " AND AutoInitiate = 1)";
            } else {
                query += " AND EventTemplateID IN (SELECT EventTemplateID FROM EventTemplateQTemplate " +
                        "WHERE QTemplateID = " + qTemplateId + ")";
            }
        }

        // A null or 0 groupId skips the group filter. Otherwise a template passes if it has no
        // group, or if its GroupID is listed in GroupSubGroups as a ParentGroupID of groupId.
        if (groupId != null && groupId != 0) {
            query += " AND (GroupID IS NULL OR GroupID IN (SELECT ParentGroupID FROM GroupSubGroups" +
                    " WHERE GroupID = " + groupId + "))";
        }
        List<EventTemplate> result;
        try {
            GenericRawResults<EventTemplate> rawResults = queryRaw(query, getRawRowMapper());
            result = rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't query EventTemplate limited by group id, qtemplate id, and auto initiate", e);
        }
        return result;
    }

    public List<EventTemplate> getEventTemplateWitoutRestrictionsByTemplate() {
        List<EventTemplate> result;
        try {
            // Selects templates that have no row at all in EventTemplateQTemplate.
            GenericRawResults<EventTemplate> rawResults = queryRaw("SELECT * FROM EventTemplate WHERE EventTemplate.EventTemplateID NOT IN (SELECT EventTemplateId FROM EventTemplateQTemplate )", getRawRowMapper());
            result = rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query SpecificRole by user", e);
        }
        return result;
    }

    public String[] getEventTemplateIDWitoutRestrictionsByTemplate() {
        String[] result;
        try {
            // Without a mapper, each row arrives as a String array. The loop keeps the first
            // column, giving the same templates as the method above, as ids only.
            GenericRawResults<String[]> rawResults = queryRaw("SELECT EventTemplateID FROM EventTemplate WHERE EventTemplate.EventTemplateID NOT IN (SELECT EventTemplateId FROM EventTemplateQTemplate )");
            List<String[]> rows = rawResults.getResults();
            result = new String[rows.size()];
            for (int i = 0; i < rows.size(); i++) {
                result[i] = rows.get(i)[0];
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query SpecificRole by user", e);
        }
        return result;
    }

    public List<EventTemplate> getByIdList(Collection<String> eventTemplateIDs) {
        List<EventTemplate> result;

        // An empty collection returns a new empty list without querying.
        if (eventTemplateIDs.isEmpty()) {
            return new ArrayList<>();
        }

        try {
            result = queryBuilder().where().in("EventTemplateID", eventTemplateIDs).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query event templates by id list", e);
        }
        return result;
    }

    public List<EventTemplate> getByIdList(Collection<String> eventTemplateIDs, Long groupId) {

        // The early return also keeps deleteCharAt below from failing on an empty builder.
        if (eventTemplateIDs.isEmpty()) {
            return new ArrayList<>();
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String id : eventTemplateIDs) {
            stringBuilder.append("'");
            // escape quotes so an id cannot break out of the SQL literal
            stringBuilder.append(id == null ? null : id.replace("'", "''"));
            stringBuilder.append("'");
            stringBuilder.append(",");
        }
        // Removes the trailing comma, so ids a and b'c become 'a','b''c'. A null id is appended as
        // the text null, giving 'null'.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String query = "SELECT * FROM EventTemplate WHERE 1=1";
        query += " AND EventTemplateID IN (" + stringBuilder + ")";

        // Same group filter as the QTemplate overload; a null or 0 groupId disables it.
        if (groupId != null && groupId != 0) {
            query += " AND (GroupID IS NULL OR GroupID IN (SELECT ParentGroupID FROM GroupSubGroups" +
                    " WHERE GroupID = " + groupId + "))";
        }
        List<EventTemplate> result;
        try {
            GenericRawResults<EventTemplate> rawResults = queryRaw(query, getRawRowMapper());
            result = rawResults.getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't query EventTemplate limited by group id, qtemplate id, and auto initiate", e);
        }
        return result;
    }


    public EventTemplate getEventTemplate(String eventTemplateId) {
        try {
            // Returns null when no template has this id.
            return queryBuilder().where().eq("EventTemplateID", eventTemplateId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load EventTemplate", e);
        }
    }
}
