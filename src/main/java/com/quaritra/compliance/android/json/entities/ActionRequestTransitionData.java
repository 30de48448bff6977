/*
 * Holds the body sent when an action request moves to another state, with Gson mapping each field
 * to the JSON key in its annotation. Callers set the plain fields directly, then call setGPS to
 * attach coordinates and addCustomFields to turn stored custom-field rows into ID/Value pairs. GPS
 * and CustomFieldValue are inner classes, so each instance belongs to the object that creates it.
 */
package com.quaritra.compliance.android.json.entities;

import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class ActionRequestTransitionData {
    @SerializedName("ResponsibleID")
    public long responsibleId;
    @SerializedName("AssignorID")
    public long assignorId;
    @SerializedName("ActionText")
    public String actionText;
    @SerializedName("Comment")
    public String requestTransitionComment;
    @SerializedName("ActionProgress")
    public int actionProgress;
    @SerializedName("ApprovedDate")
    public Date approvedDateTime;
    @SerializedName("VerifyDate")
    public Date verifiedDateTime;
    @SerializedName("DueDate")
    public Date dueDate;
    @SerializedName("CompletedDate")
    public Date completedDateTime;
    @SerializedName("ObligationComplianceStatus")
    public int obligationComplianceStatus;
    @SerializedName("GPS")
    public GPS gps;
    @SerializedName("CustomFieldValues")
    public CustomFieldValue[] customFieldValues;

    /**
     * Replaces any earlier GPS object. Each coordinate is boxed, so any of them may be null and is
     * kept as given.
     */
    public void setGPS(Double x, Double y, Double z) {
        this.gps = new GPS(x, y, z);
    }

    public void addCustomFields(final List<ActionCustomField> actionCustomFields) {
        // The array is rebuilt on each call, so values from an earlier call are dropped rather
        // than merged. The list must not be null; an empty list gives an empty array, and order
        // follows the list.
        customFieldValues = new CustomFieldValue[actionCustomFields.size()];
        for (int i = 0; i < actionCustomFields.size(); i++) {
            ActionCustomField actionCustomField = actionCustomFields.get(i);
            CustomFieldValue customFieldValue =new CustomFieldValue(actionCustomField.customFieldId, actionCustomField.actionCustomFieldValue);
            customFieldValues[i] = customFieldValue;
        }
    }

    public class GPS {
        @SerializedName("X")
        public Double x;
        @SerializedName("Y")
        public Double y;
        @SerializedName("Z")
        public Double z;

        public GPS(Double x, Double y, Double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public class CustomFieldValue {
        @SerializedName("ID")
        public long customFieldId;
        @SerializedName("Value") public String value;

        public CustomFieldValue(long customFieldId, String value) {
            this.customFieldId = customFieldId;
            // A null stored value becomes an empty string, so the Value key always carries a
            // string.
            this.value = value == null ? "" : value;
        }
    }
}
