/*
 * Parses the stages JSON text stored on an Audit into EventWorkflowStage entities, one per array
 * element, in order. Each stage is stamped with its 1-based position and the audit's
 * eventTemplateId. Any JSONException is rethrown as an unchecked IllegalStateException, so callers
 * need no checked-exception handling but get no partial list either.
 */
package com.quaritra.compliance.android.parsers;

import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.json.entities.EventWorkflowStage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventWorkflowStagesParser {

    public static List<EventWorkflowStage> parse(Audit audit){
        String eventWorkflowStageText = audit.stages;
        List<EventWorkflowStage> eventWorkflowStages = new ArrayList<>();

        try {
            // The whole stages string must be one JSON array. Text that is not an array fails
            // here.
            JSONArray array = new JSONArray(eventWorkflowStageText);
            for (int i=0; i< array.length(); i++){
                JSONObject eventWorkflowStageJson = array.getJSONObject(i);
                // Positions start at 1: the element at index 0 becomes position 1, index 2 becomes
                // position 3.
                EventWorkflowStage stage = EventWorkflowStagesParser.parseEventWorkflowStage(eventWorkflowStageJson, i+1, audit.eventTemplateId);
                eventWorkflowStages.add(stage);
            }
        } catch (JSONException e) {
            // The original JSONException is kept as the cause.
            throw new IllegalStateException("cannot parse eventWorkflowStages for audit", e);
        }

        return eventWorkflowStages;
    }

    /**
     * Copies the JSON fields onto a new stage, then adds the two values that do not come from the
     * JSON.
     */
    private static EventWorkflowStage parseEventWorkflowStage(JSONObject jObject, int position, String eventTemplateId) throws JSONException {
        EventWorkflowStage eventWorkflowStage = new EventWorkflowStage();
        // ID, both report ids and StartedDateTime are required strings, and the keys are spelled
        // exactly as the server sends them, including Sended. A missing key throws.
        eventWorkflowStage.id = jObject.getString("ID");
        eventWorkflowStage.reverseStageId = jObject.getString("ReverseStageID");
        eventWorkflowStage.reverseCustomReportId = jObject.getString("ReverseCustomReportID");
        eventWorkflowStage.sentCustomReportId = jObject.getString("SendedCustomReportID");
        // Duration, StartDateSource and CompletionRule are required ints. A missing key or JSON
        // null throws, unlike the nullable ints below.
        eventWorkflowStage.duration = jObject.getInt("Duration");
        eventWorkflowStage.startDateSource = jObject.getInt("StartDateSource");
        eventWorkflowStage.completionRule = jObject.getInt("CompletionRule");
        eventWorkflowStage.startedDateTime = jObject.getString("StartedDateTime");
        // These status and report-type codes may be absent or JSON null, and then they stay null.
        eventWorkflowStage.newAuditSubStatus = getInteger(jObject, "NewAuditSubStatus");
        eventWorkflowStage.newSpecificAuditStatusID = getInteger(jObject, "NewSpecificAuditStatusID");
        eventWorkflowStage.reverseSpecificAuditStatusID = getInteger(jObject, "ReverseSpecificAuditStatusID");
        eventWorkflowStage.sentReportTypeCode = getInteger(jObject, "SendedReportTypeCode");
        eventWorkflowStage.reverseReportTypeCode = getInteger(jObject, "ReverseReportTypeCode");
        // All four flags are required booleans read directly, so null is not accepted.
        eventWorkflowStage.onScreenReviewOfActionNotification = jObject.getBoolean("OnScreenReviewOfActionNotification");
        eventWorkflowStage.isReversible = jObject.getBoolean("IsReversible");
        eventWorkflowStage.enableNotifications = jObject.getBoolean("EnableNotifications");
        eventWorkflowStage.generateEventLabel = jObject.getBoolean("GenerateEventLabel");

        // Set last, from the audit rather than the JSON, so each stage carries its template id
        // even though the JSON has none.
        eventWorkflowStage.eventTemplateId = eventTemplateId;
        eventWorkflowStage.position = position;

        return eventWorkflowStage;
    }

    private static Long getLong(JSONObject object, String name) throws JSONException {
        if(object.isNull(name)) return null;
        else return object.getLong(name);
    }
    /**
     * Returns null when the key is absent or holds JSON null. Otherwise getInt coerces the value
     * and throws if it cannot.
     */
    private static Integer getInteger(JSONObject object, String name) throws JSONException {
        if(object.isNull(name)) return null;
        else return object.getInt(name);
    }
    private static Double getDouble(JSONObject object, String name) throws JSONException {
        if(object.isNull(name)) return null;
        else return object.getDouble(name);
    }
    private static Boolean getBoolean(JSONObject object, String name) throws JSONException {
        if(object.isNull(name)) return null;
        else return object.getBoolean(name);
    }
    private static JSONArray getArray(JSONObject object, String name) throws JSONException {
        if(object.isNull(name)) return null;
        else return object.getJSONArray(name);
    }
}
