/*
 * Reads, counts and deletes the hyperlink rows that belong to actions, keyed by the action id
 * column. Reads come in three forms: one action with deleted rows kept, one action with a choice,
 * and a list of action ids in a single IN query. countByAction is package-private and lets its
 * SQLException escape, so ActionHelper.countAttachments adds it to the attachment count and does
 * the wrapping. The other methods wrap errors in IllegalStateException themselves.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link ActionHyperlink} class.
 */
public class ActionHyperlinkHelper extends CMOBaseDaoImpl<ActionHyperlink, String> {
    /**
     * Lazily created singleton, stored as the base DAO type and cast back in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private ActionHyperlinkHelper(ConnectionSource connectionSource, Class<ActionHyperlink> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionHyperlinkHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionHyperlinkHelper(HelperFactory.getHelper().getConnectionSource(), ActionHyperlink.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ActionHyperlinkHelper) instance;
    }

    private static final String COLUMN_ACTION_ID = ActionHyperlink.COL_ACTION;
    private static final String COLUMN_IS_DELETED = ActionHyperlink.COL_IS_DELETED;

    /**
     * All hyperlinks of the action, deleted ones included.
     */
    public List<ActionHyperlink> getByAction(Action action) {
        return getByActionId(action.actionId, true);
    }

    /**
     * With includeDeleted false, rows flagged IsDeleted are left out.
     */
    public List<ActionHyperlink> getByActionId(String actionId, boolean includeDeleted) {
        // Built outside the try because only the clause calls and the query can throw
        // SQLException.
        Where<ActionHyperlink, String> where = queryBuilder().where();
        try {
            where.eq(COLUMN_ACTION_ID, actionId);
            // Example: with links A (deleted) and B, true returns A and B, while false returns
            // only B.
            if (!includeDeleted) {
                where.and().eq(COLUMN_IS_DELETED, false);
            }
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks of action", e);
        }
    }

    /**
     * Hyperlinks of the given actions; an empty id list gives an empty result.
     */
    public List<ActionHyperlink> getByActionIdsList(List<String> actionIds) {
        try {
            return queryBuilder().where().in(COLUMN_ACTION_ID, actionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get hyperlinks by action ids", e);
        }
    }

    /**
     * Counts the action's hyperlinks that are not flagged deleted.
     */
    long countByAction(String actionId) throws SQLException {
        // The IsDeleted filter is fixed here, so deleted links never count toward the attachment
        // total.
        return queryBuilder().where()
                .eq(COLUMN_ACTION_ID, actionId)
                .and().eq(COLUMN_IS_DELETED, false)
                .countOf();
    }

    /**
     * Hard delete of every link of the action, whether flagged deleted or not.
     */
    public void deleteByAction(String actionId) {
        DeleteBuilder<ActionHyperlink, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_ACTION_ID, actionId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete ActionHyperlink entries", e);
        }
    }
}
