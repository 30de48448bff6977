/*
 * Gives one shared DAO for QuestionLeadingQuestion rows. It can load every row whose QuestionID
 * belongs to a given template, through a raw SQL subquery on the Question table. It can also
 * bulk-delete rows by question id. Every failure, including DAO creation, is rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionLeadingQuestionHelper extends CMOBaseDaoImpl<QuestionLeadingQuestion, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * These names are shared by the raw query in get and the delete builder, so renaming a column
     * means changing it only here.
     */
    private static final String TABLE_NAME = "QuestionLeadingQuestion";
    private static final String COLUMN_QUESTION_ID = "QuestionID";

    /**
     * Lazy, synchronized creation. If the constructor throws, the field stays null and a later
     * call retries.
     */
    public static synchronized QuestionLeadingQuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionLeadingQuestionHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        QuestionLeadingQuestion.class
                );
            } catch (final SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (QuestionLeadingQuestionHelper) instance;
    }

    private QuestionLeadingQuestionHelper(final ConnectionSource connectionSource, final Class<QuestionLeadingQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Builds "SELECT all FROM QuestionLeadingQuestion WHERE QuestionID IN (SELECT QuestionID FROM
     * Question WHERE QTemplateID = id)". qTemplateId is a long, so concatenation only inserts
     * digits. For example, 42 gives "QTemplateID = 42".
     */
    public List<QuestionLeadingQuestion> get(final long qTemplateId) {
        final String query =
                SqlQueryHelper.selectAll(TABLE_NAME) +
                        // get all entries that address questions of QTemplate with QTemplateID = specified QTemplateId
                        " WHERE " + COLUMN_QUESTION_ID +" IN (" +
                        SqlQueryHelper.select(
                                "Question",
                                new String[]{COLUMN_QUESTION_ID}) +
                        " WHERE QTemplateID = " + qTemplateId + ")";


        try {
            // getRawRowMapper turns each raw row into a QuestionLeadingQuestion entity, and
            // getResults reads every row into a list.
            final GenericRawResults<QuestionLeadingQuestion> results = queryRaw(query, getRawRowMapper());

            return results.getResults();
        } catch (final SQLException e) {
            throw new IllegalStateException("cannot get QuestionLeadingQuestion entries", e);
        }
    }

    /**
     * Deletes every row whose QuestionID is in the given list, in a single statement.
     */
    public void deleteByQuestionIds(final List<Long> questionIds) {
        final DeleteBuilder<QuestionLeadingQuestion, Integer> builder = deleteBuilder();
        try {
            builder.where().in(COLUMN_QUESTION_ID, questionIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionLeadingQuestion entries", e);
        }
    }
}
