/*
 * Holds one step within a workflow stage, with its action, its chosen responsible party and the
 * parties it could be given to.
 */
package com.quaritra.compliance.android.json.entities;

import java.util.Date;
import java.util.List;

public class EventWorkflowStep {
    public String id;
    public String actionId;
    public String name;
    public Long responsibleParty;
    public List<Long> possibleResponsibleParties;
    public Date customDueDate;
    public Boolean denyActionCompletionThroughTransition;
}
