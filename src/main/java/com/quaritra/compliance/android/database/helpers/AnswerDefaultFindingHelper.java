/*
 * Finds and removes the links between answers and default findings, selected by the answer id
 * column. Unlike the default action lookup, every link of an answer is returned, so one answer can
 * yield several default findings. Removal takes a list of answer ids in one DELETE with an IN
 * clause. SQL errors become IllegalStateException, and the DAO is a lazily created singleton.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AnswerDefaultFinding;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AnswerDefaultFinding} class.
 */
public class AnswerDefaultFindingHelper extends CMOBaseDaoImpl<AnswerDefaultFinding, Integer> {
    private static CMOBaseDaoImpl instance;

    private AnswerDefaultFindingHelper(ConnectionSource connectionSource, Class<AnswerDefaultFinding> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerDefaultFindingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerDefaultFindingHelper(HelperFactory.getHelper().getConnectionSource(), AnswerDefaultFinding.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AnswerDefaultFindingHelper) instance;
    }

    private static final String COLUMN_ANSWER_ID = AnswerDefaultFinding.COL_ANSWER;

    public List<AnswerDefaultFinding> getDefaultFindingByAnswerId(long answerId) {
        try {
            // An answer with no links gives an empty list; rows come back in database order.
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AnswerDefaultFinding entries", e);
        }
    }

    /**
     * Deletes every row whose AnswerID is in the list.
     */
    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerDefaultFinding, Integer> builder = deleteBuilder();
        try {
            // Example: ids [3, 4] remove every default finding link of answers 3 and 4; the
            // deleted-row count is discarded.
            builder.where().in(COLUMN_ANSWER_ID, answerIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AnswerDefaultFinding entries", e);
        }
    }
}
