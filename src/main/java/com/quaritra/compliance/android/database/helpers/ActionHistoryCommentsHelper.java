/*
 * Reads and deletes the comment rows attached to actions, and passes a single comment between
 * components inside a DataBundle. All queries filter on the ActionComments action column. Only
 * getCount also leaves out rows flagged deleted, while select, getByActionList and deleteByAction
 * act on every row. Each database call turns a SQLException into an IllegalStateException, so
 * callers handle no checked exceptions. The DAO is a lazily created singleton reached through
 * getInstance.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO helper to the {@link ActionComments} class: the history comments of an action.
 */
public class ActionHistoryCommentsHelper extends CMOBaseDaoImpl<ActionComments, String> {
    /**
     * Declared as the base DAO type, so getInstance casts it back; it is set once and not reset in
     * this class.
     */
    private static CMOBaseDaoImpl instance;

    private ActionHistoryCommentsHelper(ConnectionSource connectionSource, Class<ActionComments> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls create only one DAO; the first call needs
     * HelperFactory's helper to supply a connection source.
     */
    public static synchronized ActionHistoryCommentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionHistoryCommentsHelper(HelperFactory.getHelper().getConnectionSource(), ActionComments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ActionHistoryCommentsHelper) instance;
    }

    private static final String KEY_OBJECT = "ActionComments";
    /**
     * Aliases of the entity's column constants, so a column rename in ActionComments carries over
     * to these queries.
     */
    private static final String COLUMN_ACTION_ID = ActionComments.COL_ACTION;
    private static final String COLUMN_IS_DELETED = ActionComments.COL_IS_DELETED;

    /**
     * Carries the single comment of a transition request.
     */
    public static void putObjectToBundle(DataBundle bundle, ActionComments comment) {
        bundle.putObject(KEY_OBJECT, comment);
    }

    /**
     * Null when the bundle holds no comment.
     */
    public static ActionComments getObjectFromBundle(DataBundle bundle) {
        return (ActionComments) bundle.getObject(KEY_OBJECT);
    }

    /**
     * Every comment row of the action, including rows flagged deleted, so that hard and soft
     * deletes reach all of them.
     */
    public List<ActionComments> select(String actionId) {
        try {
            return queryBuilder().where().eq(COLUMN_ACTION_ID, actionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get action comments", e);
        }
    }

    /**
     * Comments of the given actions, for the upload.
     */
    public List<ActionComments> getByActionList(List<Action> actions) {
        // The ids go into one IN clause, so a single query serves the whole list.
        List<String> ids = new ArrayList<>();
        for (Action action : actions) {
            ids.add(action.actionId);
        }
        try {
            return queryBuilder().where().in(COLUMN_ACTION_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get action comments by action list", e);
        }
    }

    /**
     * Number of stored comments of the action that are not flagged deleted.
     */
    public long getCount(String actionId) {
        try {
            // For example, an action with three comments, one of them flagged deleted, counts 2.
            return queryBuilder().where()
                    .eq(COLUMN_ACTION_ID, actionId)
                    .and().eq(COLUMN_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count action comments", e);
        }
    }

    /**
     * Removes the action's comment rows outright instead of flagging them deleted, whatever their
     * IsDeleted value.
     */
    public void deleteByAction(String actionId) {
        DeleteBuilder<ActionComments, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_ACTION_ID, actionId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionComments entries", e);
        }
    }
}
