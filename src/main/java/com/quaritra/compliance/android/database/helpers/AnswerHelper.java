/*
 * Queries and deletes template Answer rows through one lazily created DAO on the shared connection
 * source. getByQTemplateId and checkAnswerHaveICWS both embed the question-id builder from
 * questionIdsOfTemplate as an IN (SELECT ...) subquery, so each runs as one statement. The other
 * methods filter by an explicit question-id list, by an answer type code or by an id given as
 * text. SQLExceptions raised by the builders are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link Answer} class: the answers (response options) of template questions.
 */
public class AnswerHelper extends CMOBaseDaoImpl<Answer, Long> {
    private static CMOBaseDaoImpl instance;

    private AnswerHelper(ConnectionSource connectionSource, Class<Answer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation. A failed construction leaves the field null, so the next call
     * retries. HelperFactory.getHelper() must be ready before the first call.
     */
    public static synchronized AnswerHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerHelper(HelperFactory.getHelper().getConnectionSource(), Answer.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AnswerHelper) instance;
    }

    private static final String COLUMN_QUESTION_ID = Answer.COL_QUESTION;
    private static final String COLUMN_QTEMPLATE_ID = Question.COL_QTEMPLATE;
    private static final String COLUMN_ANSWER_TYPE_CODE = Answer.COL_ANSWER_TYPE;

    /**
     * Answers of the template's questions.
     */
    public List<Answer> getByQTemplateId(long qTemplateId) {
        try {
            return queryBuilder().where().in(COLUMN_QUESTION_ID, questionIdsOfTemplate(qTemplateId)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get answers of template", e);
        }
    }

    /**
     * IN only tests membership, so a question id listed twice does not repeat its answers in the
     * result.
     */
    public List<Answer> getByQuestionIds(List<Long> questionIds) {
        try {
            return queryBuilder().where().in(COLUMN_QUESTION_ID, questionIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get answers of questions", e);
        }
    }

    /**
     * Removes every answer whose question column is in questionIds. Ids with no answers are
     * ignored.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<Answer, Long> builder = deleteBuilder();
        try {
            builder.where().in(COLUMN_QUESTION_ID, questionIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete Answer entries", e);
        }
    }

    /**
     * Exact match on the answer type code column.
     */
    public List<Answer> getByType(int answerTypeCode) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_TYPE_CODE, answerTypeCode).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get answers by type", e);
        }
    }

    /**
     * Looks an answer up by its id given as text (an entry of a JSON id array). Null when the
     * text is not a number or no answer has that id.
     */
    public Answer getAnswer(String answerId) {
        long id;
        try {
            // The text is trimmed first, so " 42 " parses to 42. A null answerId throws
            // NullPointerException here instead of returning null.
            id = Long.parseLong(answerId.trim());
        } catch (NumberFormatException e) {
            // Text that is not a number, such as "abc", returns here without touching the
            // database.
            return null;
        }
        return queryForId(id);
    }

    /**
     * The template's workflow-initiating answers (answer type WORKFLOW).
     */
    public List<Answer> checkAnswerHaveICWS(long qTemplateId) {
        // The two conditions are joined with AND, so a returned answer belongs to the template and
        // also has type AnswerType.WORKFLOW.
        try {
            return queryBuilder().where()
                    .in(COLUMN_QUESTION_ID, questionIdsOfTemplate(qTemplateId))
                    .and().eq(COLUMN_ANSWER_TYPE_CODE, AnswerType.WORKFLOW)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get workflow answers of template", e);
        }
    }

    /**
     * Returns the builder unexecuted so that callers can nest it. It selects one column, as an IN
     * subquery needs.
     */
    private static QueryBuilder<Question, Long> questionIdsOfTemplate(long qTemplateId) throws SQLException {
        QueryBuilder<Question, Long> questions = QuestionHelper.getInstance().queryBuilder();
        questions.selectColumns(COLUMN_QUESTION_ID).where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
        return questions;
    }
}
