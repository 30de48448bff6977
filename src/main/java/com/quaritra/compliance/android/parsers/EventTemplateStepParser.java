/*
 * Turns a JSON array of step objects into EventTemplateStep entities, one per element, in array
 * order. String fields are read with getString, so their keys must be present. Numeric and boolean
 * fields go through null-aware helpers that yield null for a missing key or JSON null. Any bad
 * element throws JSONException out of the public method, so no partial list is returned.
 */
package com.quaritra.compliance.android.parsers;

import com.quaritra.compliance.android.json.entities.EventTemplateStep;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTemplateStepParser {
    public static List<EventTemplateStep> parseEventTemplateStepViews(JSONArray array) throws JSONException {
        // A null array gives null, not an empty list. An empty array gives an empty list.
        if (array == null) {
            return null;
        }
        List<EventTemplateStep> eventTemplateSteps = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            // Throws JSONException if an element is not a JSON object.
            JSONObject entries = array.getJSONObject(i);
            EventTemplateStep eventTemplateStep = parseEventTemplateStepView(entries);
            eventTemplateSteps.add(eventTemplateStep);
        }

        return eventTemplateSteps;
    }

    private static EventTemplateStep parseEventTemplateStepView(JSONObject jObject) throws JSONException {
        EventTemplateStep eventTemplateStep =new EventTemplateStep();
        eventTemplateStep.id = jObject.getString("ID");
        eventTemplateStep.name = jObject.getString("Name");
        // These string fields get no null check, so a missing key throws JSONException.
        eventTemplateStep.autoAssignJobTitleId = jObject.getString("AutoAssignJobTitleID");
        eventTemplateStep.autoAssignType = getInteger(jObject, "AutoAssignType");
        eventTemplateStep.autoAssignResponsibleId = getLong(jObject, "AutoAssignResponsibleID");
        eventTemplateStep.autoAssignGroupCustomFieldId = getLong(jObject, "AutoAssignGroupCustomFieldID");
        eventTemplateStep.autoAssignAuditCustomFieldID = getLong(jObject, "AutoAssignAuditCustomFieldID");
        eventTemplateStep.autoAssignUserGroupID = jObject.getString("AutoAssignUserGroupID");
        eventTemplateStep.autoAssignRole = getLong(jObject, "AutoAssignRole");
        eventTemplateStep.allSelected = getBoolean(jObject, "AllSelected");
        return eventTemplateStep;
    }

    /**
     * isNull is true both for an absent key and for JSON null, and either returns a Java null. Any
     * other value is coerced by getLong, which throws if it cannot convert.
     */
    private static Long getLong(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getLong(name);
    }

    private static Integer getInteger(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getInt(name);
    }

    private static Double getDouble(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getDouble(name);
    }

    private static Boolean getBoolean(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getBoolean(name);
    }

    private static JSONArray getArray(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getJSONArray(name);
    }
}
