/*
 * Event carrying a workflow name in a public, non-final field that callers may reassign.
 */
package com.quaritra.compliance.android.events;

public class WorkflowChangedEvent {
    public String eventWorkflowName;

    public WorkflowChangedEvent(String eventWorkflowName){
        this.eventWorkflowName = eventWorkflowName;
    }
}
