/*
 * Copies fields between a stored Action and the ActionRequestTransitionData JSON entity, in both
 * directions. Both directions ask the application's current company whether it is
 * company-responsible, and that answer decides whether the single responsibleId maps to the
 * action's company id or its user id. A round trip therefore lines up only if that setting is
 * unchanged between the two calls.
 */
package com.quaritra.compliance.android.json.mappers;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.json.entities.ActionRequestTransitionData;

public class ActionRequestTransitionDataMapper {

    /**
     * Builds a new entity from the action. The action itself is not modified.
     */
    public static ActionRequestTransitionData map(Action action) {
        ActionRequestTransitionData entity = new ActionRequestTransitionData();
        entity.actionProgress = action.progress;
        entity.actionText = action.actionText;
        entity.approvedDateTime = action.approvedDateTime;
        // assignorId is not read from the action; it always comes from the application's
        // getLoggedInUser().
        entity.assignorId = CmoApplication.getInstance().getLoggedInUser().userId;
        entity.completedDateTime = action.completedDateTime;
        entity.verifiedDateTime = action.verifiedDateTime;
        entity.setGPS(action.x, action.y, action.z);
        entity.obligationComplianceStatus = action.obligationComplianceStatus;
        // For a company-responsible setup the action's responsibleCompanyId is sent, otherwise
        // responsibleUserId. The reverse map writes back into whichever field the same check
        // selects.
        entity.responsibleId = (CmoApplication.getInstance().getCompany().isCompanyResponsible()) ? action.responsibleCompanyId : action.responsibleUserId;
        entity.dueDate = action.dueDate;

        return entity;
    }

    /**
     * Overwrites the given action's fields in place. The assignor id and any action fields not
     * listed here are left untouched.
     */
    public static void map(ActionRequestTransitionData data, Action action) {
        action.progress = data.actionProgress;
        action.actionText = data.actionText;
        action.approvedDateTime = data.approvedDateTime;
        action.completedDateTime = data.completedDateTime;
        action.verifiedDateTime = data.verifiedDateTime;
        // Coordinates come from data.gps, so that object must be non-null or this line throws.
        action.x = data.gps.x;
        action.y = data.gps.y;
        action.z = data.gps.z;
        action.obligationComplianceStatus = data.obligationComplianceStatus;

        if (CmoApplication.getInstance().getCompany().isCompanyResponsible()) {
            action.responsibleCompanyId = data.responsibleId;
        } else {
            action.responsibleUserId = data.responsibleId;
        }

        action.dueDate = data.dueDate;
    }
}
