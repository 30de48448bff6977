/*
 * Parses a range answer from JSON text that is either a single object or an array, in which case
 * only its first element is used. Score, text and every flag are required. The lower and upper
 * range bounds may be absent or null. The json argument must be non-null, because startsWith is
 * called on it.
 */
package com.quaritra.compliance.android.parsers;

import com.quaritra.compliance.android.json.entities.RangeAnswer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RangeAnswerParser {
    public static RangeAnswer parse(String json) throws JSONException {
        RangeAnswer rangeAnswer;
        JSONObject entries;
        // Only text that both starts with "[" and ends with "]" is treated as an array. Anything
        // else is parsed as an object.
        if (json.startsWith("[") && json.endsWith("]")) {
            // An answer wrapped in an array: use its first element
            JSONArray array = new JSONArray(json);
            // Elements after the first are ignored, and an empty array throws JSONException here.
            entries = array.getJSONObject(0);
        } else {
            entries = new JSONObject(json);
        }

        rangeAnswer = new RangeAnswer();
        // ID, AnswerScore, AnswerText and all the Is flags are required, so a missing key or JSON
        // null throws.
        rangeAnswer.id = entries.getLong("ID");
        rangeAnswer.answerScore = entries.getInt("AnswerScore");
        rangeAnswer.answerText = entries.getString("AnswerText");
        rangeAnswer.isAm = entries.getBoolean("IsAM");
        rangeAnswer.isDoc = entries.getBoolean("IsDOC");
        rangeAnswer.isJta = entries.getBoolean("IsJTA");
        rangeAnswer.isJtaa = entries.getBoolean("IsJTAA");
        rangeAnswer.isJtes = entries.getBoolean("IsJTES");
        rangeAnswer.isJtnq = entries.getBoolean("IsJTNQ");
        rangeAnswer.isJtqc = entries.getBoolean("IsJTQC");
        rangeAnswer.isJtr = entries.getBoolean("IsJTR");
        rangeAnswer.isNc = entries.getBoolean("IsNC");
        rangeAnswer.showInResponseSummaryReport = entries.getBoolean("ShowInResponseSummaryReport");
        // A bound left out or sent as JSON null becomes null, meaning that side of the range has
        // no value. For example, LowerRange 5 with UpperRange null gives lowerRange 5.0 and
        // upperRange null.
        rangeAnswer.lowerRange = getNullableDouble(entries, "LowerRange");
        rangeAnswer.upperRange = getNullableDouble(entries, "UpperRange");
        return rangeAnswer;
    }

    private static Double getNullableDouble(JSONObject object, String name) throws JSONException {
        if (object.isNull(name)) return null;
        else return object.getDouble(name);
    }
}
