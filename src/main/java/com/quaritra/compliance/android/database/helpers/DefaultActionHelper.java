/*
 * Provides data access for DefaultAction rows through one lazily created instance that shares the
 * connection source from HelperFactory. Rows can be read by template, by the question and action
 * category of an Action, or by id, and removed in bulk by question id. The template read builds a
 * raw SQL string with a subquery over Question. The other methods use ORMLite query and delete
 * builders.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Helper class for Default Action
 */
public class DefaultActionHelper extends CMOBaseDaoImpl<DefaultAction, Long> {
    /**
     * Typed as the base class, so getInstance casts it back. It stays null until a construction
     * succeeds, so a failed attempt is retried on the next call.
     */
    private static CMOBaseDaoImpl instance;
    private static final String TABLE_NAME = "DefaultAction";
    private static final String COLUMN_QUESTION_ID = "QuestionID";

    private DefaultActionHelper(ConnectionSource connectionSource, Class<DefaultAction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. A SQLException from the
     * constructor is rethrown as IllegalStateException.
     */
    public static synchronized DefaultActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DefaultActionHelper(HelperFactory.getHelper().getConnectionSource(), DefaultAction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (DefaultActionHelper) instance;
    }

    public List<DefaultAction> get(QTemplate qTemplate) {
        // The subquery picks the ids of all questions in the template; for template 12 it ends in
        // WHERE QTemplateID = 12, and the outer query keeps DefaultAction rows for those
        // questions.
        String queryOwner = SqlQueryHelper.select("Question", new String[] {"QuestionID"} )+" WHERE QTemplateID = "+ qTemplate.qTemplateId;
        String query = SqlQueryHelper.selectAll(TABLE_NAME  )
                       + " WHERE " + COLUMN_QUESTION_ID + " IN (" + queryOwner + ")";
        try {
            GenericRawResults<DefaultAction> results = queryRaw(query, getRawRowMapper());
            return results.getResults();
        } catch (SQLException e) {
            // Unlike the other methods here, a failure is only printed, and the caller receives
            // null instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * return List of DefaultAction by Question and Category id.
     */
    public List<DefaultAction> getByQuestionIdAndActionCategoryId(Action action) {
        try {
            Where<DefaultAction, Long> where = queryBuilder().where().eq(COLUMN_QUESTION_ID, action.questionId);
            // Both null and -2 mean no category filter. An action with category 5 matches
            // QuestionID and ActionCategoryID = 5, while one with -2 matches on QuestionID alone.
            if (action.actionCategoryId != null && action.actionCategoryId != -2)
                where.and().eq("ActionCategoryID", action.actionCategoryId);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delete DefaultAction entries by provided list of question ids.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<DefaultAction, Long> deleteBuilder = deleteBuilder();
        try {
            Where<DefaultAction, Long> where = deleteBuilder.where();
            where.in(COLUMN_QUESTION_ID, questionIds);
            // The where clause must be set before prepare, because the prepared statement captures
            // it; a delete prepared without a where removes every row.
            PreparedDelete<DefaultAction> preparedDelete = deleteBuilder.prepare();
            delete(preparedDelete);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete DefaultAction entries", e);
        }
    }

    public DefaultAction getDefaultActionById(AnswerDefaultAction answerDefaultAction) {
        DefaultAction result;
        try {
            // Yields null when no row has this DefaultActionID; otherwise only the first match is
            // returned.
            result = queryBuilder().where().eq("DefaultActionID", answerDefaultAction.defaultActionId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get default action", e);
        }
        return result;
    }
}
