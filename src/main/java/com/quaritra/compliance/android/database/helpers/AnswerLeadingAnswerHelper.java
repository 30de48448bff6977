/*
 * Reads and deletes AnswerLeadingAnswer rows through one lazily created DAO on the shared
 * connection source. getByTemplate filters rows by answer id through the builder from
 * answerIdsOfTemplate. That builder nests a question-id query for the template inside an answer-id
 * query, so the whole lookup is one SQL statement. deleteByAnswerIds removes rows for an explicit
 * id list. SQLExceptions are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.android.database.entities.Question;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link AnswerLeadingAnswer} class.
 */
public class AnswerLeadingAnswerHelper extends CMOBaseDaoImpl<AnswerLeadingAnswer, Integer> {
    /**
     * Held as the base DAO type and cast back in getInstance; it stays null until a getInstance
     * call succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private AnswerLeadingAnswerHelper(ConnectionSource connectionSource, Class<AnswerLeadingAnswer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that only one instance is built. A failed construction leaves the field
     * null, so a later call retries. HelperFactory.getHelper() must already be available.
     */
    public static synchronized AnswerLeadingAnswerHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerLeadingAnswerHelper(HelperFactory.getHelper().getConnectionSource(), AnswerLeadingAnswer.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AnswerLeadingAnswerHelper) instance;
    }

    /**
     * Column names come from the entity constants, so the queries follow the entity mappings.
     */
    private static final String COLUMN_ANSWER_ID = AnswerLeadingAnswer.COL_ANSWER;
    private static final String COLUMN_QUESTION_ID = Question.COL_ID;
    private static final String COLUMN_QTEMPLATE_ID = Question.COL_QTEMPLATE;

    /**
     * Rows of the answers of the template's questions.
     */
    public List<AnswerLeadingAnswer> getByTemplate(long qTemplateId) {
        try {
            // The subquery builder is passed unexecuted, and ORMLite embeds it as IN (SELECT ...).
            return queryBuilder().where().in(COLUMN_ANSWER_ID, answerIdsOfTemplate(qTemplateId)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AnswerLeadingAnswer entries", e);
        }
    }

    /**
     * Subquery selecting the AnswerIDs of the answers of the template's questions.
     */
    private static QueryBuilder<Answer, Long> answerIdsOfTemplate(long qTemplateId) throws SQLException {
        QueryBuilder<Question, Long> questions = QuestionHelper.getInstance().queryBuilder();
        // Inner level: the id column of questions whose template column equals qTemplateId.
        questions.selectColumns(COLUMN_QUESTION_ID).where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
        QueryBuilder<Answer, Long> answers = AnswerHelper.getInstance().queryBuilder();
        // Outer level: the selected column of answers whose question column is in the inner
        // selection.
        answers.selectColumns(COLUMN_ANSWER_ID).where().in(COLUMN_QUESTION_ID, questions);
        return answers;
    }

    /**
     * Deletes every row whose AnswerID is in the list.
     */
    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerLeadingAnswer, Integer> builder = deleteBuilder();
        try {
            // Only rows whose answer column is in answerIds are removed. An unknown id removes
            // nothing.
            builder.where().in(COLUMN_ANSWER_ID, answerIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AnswerLeadingAnswer entries", e);
        }
    }
}
