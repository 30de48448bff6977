/*
 * Holds one stage of an event workflow: its timing and completion settings, the status and report
 * codes used when it is sent or reversed, and its steps. Apart from its two constructors it only
 * defines value equality. equals and hashCode read the same fields, so equal stages always hash
 * alike, and steps is left out of both. Any field added to one method needs adding to the other to
 * keep that contract.
 */
package com.quaritra.compliance.android.json.entities;

import java.util.List;

public class EventWorkflowStage {
    public String id;
    public String sentCustomReportId;
    public String reverseStageId;
    public String reverseCustomReportId;
    public int duration;
    public int startDateSource;
    public int completionRule;
    public Integer newAuditStatus;
    public Integer newAuditSubStatus;
    public Integer newSpecificAuditStatusID;
    public Integer sentReportTypeCode;
    public Integer reverseAuditStatusCode;
    public Integer reverseSpecificAuditStatusID;
    public Integer reverseReportTypeCode;
    public Integer reverseCustomReportID;
    public Integer sendedReportTypeCode;
    public String sendedCustomReportID;
    public Long qTemplateId;
    public String startedDateTime;
    public boolean onScreenReviewOfActionNotification;
    public boolean isReversible;
    public boolean reverted;
    public boolean enableNotifications;
    public boolean generateEventLabel;
    /**
     * Not compared or hashed, so two stages with different step lists still count as equal when
     * every other field matches.
     */
    public List<EventWorkflowStep> steps;
    public String eventTemplateId;
    public int position;

    /**
     * Leaves every field at its Java default: references are null, ints are 0 and booleans are
     * false. id and eventTemplateId must be set before equals or hashCode is called.
     */
    public EventWorkflowStage() {
    }

    /**
     * Sets only the identity and the reversal link. eventTemplateId still needs a value before the
     * stage is compared or hashed.
     */
    public EventWorkflowStage(String id, boolean isReversible, String reverseStageId) {
        this.id = id;
        this.isReversible = isReversible;
        this.reverseStageId = reverseStageId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class test means a subclass instance never equals a plain EventWorkflowStage,
        // which keeps equality symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        EventWorkflowStage that = (EventWorkflowStage) o;

        // Primitive fields are checked first, and the first mismatch returns false without looking
        // at the rest.
        if (duration != that.duration) return false;
        if (startDateSource != that.startDateSource) return false;
        if (completionRule != that.completionRule) return false;
        if (onScreenReviewOfActionNotification != that.onScreenReviewOfActionNotification)
            return false;
        if (isReversible != that.isReversible) return false;
        if (reverted != that.reverted) return false;
        if (enableNotifications != that.enableNotifications) return false;
        if (generateEventLabel != that.generateEventLabel) return false;
        if (position != that.position) return false;
        // This id is used without a null check, so it must be non-null; a null id on the other
        // stage just makes the result false.
        if (!id.equals(that.id)) return false;
        // Every nullable field follows this pattern: two nulls count as equal, null against a
        // value is unequal, and two values are compared with their own equals.
        if (sentCustomReportId != null ? !sentCustomReportId.equals(that.sentCustomReportId) : that.sentCustomReportId != null)
            return false;
        if (reverseStageId != null ? !reverseStageId.equals(that.reverseStageId) : that.reverseStageId != null)
            return false;
        if (reverseCustomReportId != null ? !reverseCustomReportId.equals(that.reverseCustomReportId) : that.reverseCustomReportId != null)
            return false;
        if (newAuditStatus != null ? !newAuditStatus.equals(that.newAuditStatus) : that.newAuditStatus != null)
            return false;
        if (newAuditSubStatus != null ? !newAuditSubStatus.equals(that.newAuditSubStatus) : that.newAuditSubStatus != null)
            return false;
        if (newSpecificAuditStatusID != null ? !newSpecificAuditStatusID.equals(that.newSpecificAuditStatusID) : that.newSpecificAuditStatusID != null)
            return false;
        if (sentReportTypeCode != null ? !sentReportTypeCode.equals(that.sentReportTypeCode) : that.sentReportTypeCode != null)
            return false;
        if (reverseAuditStatusCode != null ? !reverseAuditStatusCode.equals(that.reverseAuditStatusCode) : that.reverseAuditStatusCode != null)
            return false;
        if (reverseSpecificAuditStatusID != null ? !reverseSpecificAuditStatusID.equals(that.reverseSpecificAuditStatusID) : that.reverseSpecificAuditStatusID != null)
            return false;
        if (reverseReportTypeCode != null ? !reverseReportTypeCode.equals(that.reverseReportTypeCode) : that.reverseReportTypeCode != null)
            return false;
        if (reverseCustomReportID != null ? !reverseCustomReportID.equals(that.reverseCustomReportID) : that.reverseCustomReportID != null)
            return false;
        if (sendedReportTypeCode != null ? !sendedReportTypeCode.equals(that.sendedReportTypeCode) : that.sendedReportTypeCode != null)
            return false;
        if (sendedCustomReportID != null ? !sendedCustomReportID.equals(that.sendedCustomReportID) : that.sendedCustomReportID != null)
            return false;
        if (qTemplateId != null ? !qTemplateId.equals(that.qTemplateId) : that.qTemplateId != null)
            return false;
        if (startedDateTime != null ? !startedDateTime.equals(that.startedDateTime) : that.startedDateTime != null)
            return false;
        // eventTemplateId is also used without a null check, so it must be non-null on this stage.
        return eventTemplateId.equals(that.eventTemplateId);

    }

    @Override
    public int hashCode() {
        // Starts from id's hash and folds in each compared field with the multiply-by-31 scheme.
        // Int arithmetic wraps on overflow, which does no harm to a hash.
        int result = id.hashCode();
        // A null field adds 0. For example, if id hashes to 5 and sentCustomReportId is null, the
        // result becomes 31 * 5 + 0 = 155.
        result = 31 * result + (sentCustomReportId != null ? sentCustomReportId.hashCode() : 0);
        result = 31 * result + (reverseStageId != null ? reverseStageId.hashCode() : 0);
        result = 31 * result + (reverseCustomReportId != null ? reverseCustomReportId.hashCode() : 0);
        result = 31 * result + duration;
        result = 31 * result + startDateSource;
        result = 31 * result + completionRule;
        result = 31 * result + (newAuditStatus != null ? newAuditStatus.hashCode() : 0);
        result = 31 * result + (newAuditSubStatus != null ? newAuditSubStatus.hashCode() : 0);
        result = 31 * result + (newSpecificAuditStatusID != null ? newSpecificAuditStatusID.hashCode() : 0);
        result = 31 * result + (sentReportTypeCode != null ? sentReportTypeCode.hashCode() : 0);
        result = 31 * result + (reverseAuditStatusCode != null ? reverseAuditStatusCode.hashCode() : 0);
        result = 31 * result + (reverseSpecificAuditStatusID != null ? reverseSpecificAuditStatusID.hashCode() : 0);
        result = 31 * result + (reverseReportTypeCode != null ? reverseReportTypeCode.hashCode() : 0);
        result = 31 * result + (reverseCustomReportID != null ? reverseCustomReportID.hashCode() : 0);
        result = 31 * result + (sendedReportTypeCode != null ? sendedReportTypeCode.hashCode() : 0);
        result = 31 * result + (sendedCustomReportID != null ? sendedCustomReportID.hashCode() : 0);
        result = 31 * result + (qTemplateId != null ? qTemplateId.hashCode() : 0);
        result = 31 * result + (startedDateTime != null ? startedDateTime.hashCode() : 0);
        // Booleans add 1 for true and 0 for false, so a result of 155 followed by a true flag
        // gives 31 * 155 + 1 = 4806.
        result = 31 * result + (onScreenReviewOfActionNotification ? 1 : 0);
        result = 31 * result + (isReversible ? 1 : 0);
        result = 31 * result + (reverted ? 1 : 0);
        result = 31 * result + (enableNotifications ? 1 : 0);
        result = 31 * result + (generateEventLabel ? 1 : 0);
        result = 31 * result + eventTemplateId.hashCode();
        result = 31 * result + position;
        return result;
    }
}
