/*
 * Reads and removes the AnswerClassCategory rows tied to answers, selected by the answer id
 * column. A single answer's rows are read with an equality query. Bulk removal takes a list of
 * answer ids and runs one DELETE with an IN clause. SQL errors become IllegalStateException, and
 * the DAO is a lazily created singleton with an Integer key.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AnswerClassCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AnswerClassCategory} class.
 */
public class AnswerClassCategoryHelper extends CMOBaseDaoImpl<AnswerClassCategory, Integer> {
    /**
     * Held as the base DAO type and cast back in getInstance.
     */
    private static CMOBaseDaoImpl instance;

    private AnswerClassCategoryHelper(ConnectionSource connectionSource, Class<AnswerClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AnswerClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AnswerClassCategoryHelper) instance;
    }

    private static final String COLUMN_ANSWER_ID = AnswerClassCategory.COL_ANSWER;

    /**
     * The class/category/severity rows the answer assigns; never null.
     */
    public List<AnswerClassCategory> getByAnswer(long answerId) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AnswerClassCategory entries", e);
        }
    }

    /**
     * Deletes every row whose AnswerID is in the list.
     */
    public void deleteByAnswerIds(List<Long> answerIds) {
        // Example: ids [5, 7] remove all rows of answers 5 and 7 in one statement; an id repeated
        // in the list matches the same rows only once.
        DeleteBuilder<AnswerClassCategory, Integer> builder = deleteBuilder();
        try {
            builder.where().in(COLUMN_ANSWER_ID, answerIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AnswerClassCategory entries", e);
        }
    }
}
