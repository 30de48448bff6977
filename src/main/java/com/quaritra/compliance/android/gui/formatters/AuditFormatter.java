package com.quaritra.compliance.android.gui.formatters;

/*
This class formats data for audit-based views
*/
public class AuditFormatter {
    /**
     * formats audit completion percentage
     */
    public static String formatAuditCompletionPercent(int numOfTasks , int numOfTasksCompleted){
        // A task list with no tasks shows as fully complete.
        if (numOfTasks == 0){
            return "100%";
        }
        else{
            // Integer division rounds down: 2 of 3 gives "66%".
            return (numOfTasksCompleted * 100)/numOfTasks + "%";
        }
    }

}
