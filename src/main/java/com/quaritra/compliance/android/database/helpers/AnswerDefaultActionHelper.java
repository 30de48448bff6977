/*
 * Finds and removes the links between answers and default actions, selected by the answer id
 * column. A lookup returns at most one link per answer, while removal takes a list of answer ids
 * in one DELETE with an IN clause. SQL errors become IllegalStateException, and the DAO is a
 * lazily created singleton with an Integer key.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AnswerDefaultAction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AnswerDefaultAction} class.
 */
public class AnswerDefaultActionHelper extends CMOBaseDaoImpl<AnswerDefaultAction, Integer> {
    private static CMOBaseDaoImpl instance;

    private AnswerDefaultActionHelper(ConnectionSource connectionSource, Class<AnswerDefaultAction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerDefaultActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerDefaultActionHelper(HelperFactory.getHelper().getConnectionSource(), AnswerDefaultAction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AnswerDefaultActionHelper) instance;
    }

    private static final String COLUMN_ANSWER_ID = AnswerDefaultAction.COL_ANSWER;

    /**
     * The first default action link of the answer, or null.
     */
    public AnswerDefaultAction getDefaultActionByAnswerId(long answerId) {
        try {
            // If an answer has several links, only the first row the database returns is used and
            // the rest are ignored here.
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AnswerDefaultAction entry", e);
        }
    }

    /**
     * Deletes every row whose AnswerID is in the list.
     */
    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerDefaultAction, Integer> builder = deleteBuilder();
        try {
            // Example: ids [3, 4] delete the links of answers 3 and 4 together; the number of
            // deleted rows is discarded.
            builder.where().in(COLUMN_ANSWER_ID, answerIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AnswerDefaultAction entries", e);
        }
    }
}
