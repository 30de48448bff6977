/*
 * Looks up the steps of action workflows by the workflow and action status columns, and places one
 * step into a DataBundle for other components. An action's current step is found by matching both
 * its workflow id and its status code, and a transition's target step is found by primary key.
 * Query errors become IllegalStateException, and the DAO is a lazily created singleton.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link ActionWorkflowStep} class: the steps (statuses) of an action workflow.
 */
public class ActionWorkflowStepHelper extends CMOBaseDaoImpl<ActionWorkflowStep, Long> {
    private static CMOBaseDaoImpl instance;

    private ActionWorkflowStepHelper(ConnectionSource connectionSource, Class<ActionWorkflowStep> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionWorkflowStepHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionWorkflowStepHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowStep.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ActionWorkflowStepHelper) instance;
    }

    private static final String KEY_OBJECT = "ActionWorkflowStep";
    private static final String COLUMN_WORKFLOW_ID = ActionWorkflowStep.COL_WORKFLOW;
    private static final String COLUMN_STATUS_ID = ActionWorkflowStep.COL_ACTION_STATUS;

    public static void putObjectToBundle(DataBundle bundle, ActionWorkflowStep step) {
        bundle.putObject(KEY_OBJECT, step);
    }

    /**
     * Returns the steps in whatever order the database yields, since no ordering is applied; an
     * unknown workflow id gives an empty list.
     */
    public List<ActionWorkflowStep> getByWorkflowId(String actionWorkflowId) {
        try {
            return queryBuilder().where().eq(COLUMN_WORKFLOW_ID, actionWorkflowId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get steps of action workflow", e);
        }
    }

    /**
     * The action's current step: the step of its workflow with its status. Null when none.
     */
    public ActionWorkflowStep getByAction(Action action) {
        // queryForFirst returns null when the workflow has no step with that status; if several
        // match, the first row the database returns wins.
        try {
            return queryBuilder().where()
                    .eq(COLUMN_WORKFLOW_ID, action.actionWorkflowId)
                    .and().eq(COLUMN_STATUS_ID, action.actionStatusCode)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get step of action", e);
        }
    }

    /**
     * The step the transition leads to.
     */
    public ActionWorkflowStep getByTransition(ActionWorkflowTransition transition) {
        // Primary-key lookup on the step id the transition stores; no query builder or exception
        // wrapping is involved here.
        return queryForId(transition.toActionWorkflowStepId);
    }
}
