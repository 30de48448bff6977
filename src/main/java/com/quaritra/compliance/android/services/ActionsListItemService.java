/*
 * Binds one action of the actions list to the fragment manager it was built with, so
 * showTransitionDialog can open the transition dialog for that action's id with the chosen
 * transition and mode.
 */
package com.quaritra.compliance.android.services;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.gui.dialogs.ActionTransitionDialog;

/**
 * Actions on one item of the actions list.
 */
public class ActionsListItemService {
    private final Action action;
    private final Activity activity;
    private final FragmentManager fragmentManager;

    public ActionsListItemService(Action action, Activity activity, FragmentManager fragmentManager) {
        this.action = action;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Opens the dialog performing (or requesting) the transition of the action.
     */
    public void showTransitionDialog(ActionWorkflowTransition transition, ActionTransitionDialog.TransitionDialogMode mode) {
        // Only the action's id reaches the dialog, not the action entity, and the dialog is shown
        // through the fragment manager given to the constructor.
        ActionTransitionDialog.show(fragmentManager, action.actionId, transition, mode);
    }
}
