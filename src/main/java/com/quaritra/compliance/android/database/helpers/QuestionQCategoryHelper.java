/*
 * Gives one shared DAO for QuestionQCategory rows, linking questions to categories. get loads the
 * rows of all questions that belong to a template, using a raw SQL subquery on the Question table.
 * deleteByQuestionIds removes rows by question id. get prints errors and returns null, while
 * deletion rethrows them as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QuestionQCategory;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionQCategoryHelper extends CMOBaseDaoImpl<QuestionQCategory, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * Lazy, synchronized creation of the shared DAO. A failed attempt leaves the field null, so
     * the next call tries again.
     */
    public static synchronized QuestionQCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionQCategoryHelper( HelperFactory.getHelper().getConnectionSource(),
                        QuestionQCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance",e);

            }
        }
        return (QuestionQCategoryHelper)instance;
    }

    private QuestionQCategoryHelper(ConnectionSource connectionSource, Class<QuestionQCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * qTemplate must be non-null because its qTemplateId is read directly. The query keeps rows
     * whose QuestionID is among the template's questions. qTemplateId is concatenated into the SQL
     * text.
     */
    public List<QuestionQCategory> get(QTemplate qTemplate) {
        List<QuestionQCategory> questions = null;

        String query =
            // Find questions that belongs to the QTemplate
            SqlQueryHelper.selectAll("QuestionQCategory") +
            // Get all questions referenced by Question table
            " WHERE QuestionID IN (" + SqlQueryHelper.select("Question", new String[]{"QuestionID"}) +
            // Get question that address QTemplate being created
            " WHERE QTemplateID = " + qTemplate.qTemplateId + ")";

        // On SQLException the trace is printed and execution falls through to return null, because
        // questions is never assigned.
        try {
            final GenericRawResults<QuestionQCategory> rawResults = queryRaw(query, getRawRowMapper());
            return rawResults.getResults();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Deletes all category links for the listed question ids in one statement.
     */
    public void deleteByQuestionIds(final List<Long> questionIds) {
        final DeleteBuilder<QuestionQCategory, Integer> builder = deleteBuilder();
        try {
            builder.where().in("QuestionID", questionIds);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionQCategory entries", e);
        }
    }
}
