/*
 * Reads and deletes Question rows through one shared DAO, and moves Question objects and lists in
 * and out of a DataBundle under the single key "Question". Queries filter on the QTemplateID and
 * QSectionID columns. Some methods wrap a SQLException in an IllegalStateException. Others print
 * it and return a fallback (null, zero or false), so callers must expect both styles.
 * getMissingQuestionsId runs raw SQL to find question ids that Actions or Findings refer to but
 * that have no Question row.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestionHelper extends CMOBaseDaoImpl<Question, Long>  {
    /**
     * Set lazily by getInstance and shared by every caller. Its declared type is the base DAO, so
     * getInstance casts it back to QuestionHelper.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Unlike the other helpers this constructor is public, so callers can build DAOs besides the
     * shared one that getInstance returns.
     */
    public QuestionHelper(ConnectionSource connectionSource, Class<Question> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls build only one DAO. If construction throws, the
     * field stays null and the next call tries again.
     */
    public static synchronized QuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionHelper(HelperFactory.getHelper().getConnectionSource(), Question.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance",e);
            }
        }
        return (QuestionHelper)instance;
    }

    public static void putObjectToBundle(DataBundle bundle, Question question){
        bundle.putObject("Question",question);
    }

    /**
     * Casts whatever is stored under "Question". If a value of another type was put there, this
     * throws ClassCastException.
     */
    public static Question getObjectFromBundle(DataBundle bundle){
        return (Question)bundle.getObject("Question");
    }

    /**
     * Uses the same "Question" key as putObjectToBundle, so one bundle stores a single question
     * and a question list under that one name.
     */
    public static void putListToBundle(DataBundle bundle, List<Question> questions){
        bundle.putList("Question", questions);
    }
    
    /**
     * The raw List cast is unchecked, so the element types are not verified here. A wrong element
     * type only fails later, when an element is read as a Question.
     */
    public static List<Question> getListFromBundle(DataBundle bundle){
        return (List)bundle.getList("Question");
    }

    /**
     * Returns every question of the template in whatever order the database gives, and an empty
     * list if there are none.
     */
    public List<Question> getForQTemplate(long activeQTemplateId) {
        try {
            return queryBuilder().where().eq("QTemplateID", activeQTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Both conditions must hold. On SQLException the stack trace is printed and null is returned
     * instead of an empty list, so callers must check for null.
     */
    public List<Question> getForQTemplateAndQSection(long activeQTemplateId, long qSectionId) {
        List<Question> questions = null;
        try {
            questions = queryBuilder().where().eq("QTemplateID", activeQTemplateId).and().eq("QSectionID", qSectionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return questions;
    }

    /**
     * Returns 0 both when the template has no questions and when the count query fails, so the two
     * cases look the same to the caller.
     */
    public long getQuestionNumber(long qTemplate){
        long number = 0;
        try {
            number = queryBuilder().where().eq("QTemplateID", qTemplate).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

    public List<Question> getQuestions(final long qSectionId) {
        try {
            final QueryBuilder<Question, Long> builder = queryBuilder();
            builder.where().eq("QSectionID", qSectionId);
            final List<Question> questions = builder.query();

            return questions;
        } catch (final SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Returns true only if the section has at least one question; a failed count also gives false.
     */
    public boolean isContainsQuestion(long qSectionId) {
        long countQuestion=0;
        try {
            countQuestion = queryBuilder().where().eq("QSectionID", qSectionId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return countQuestion > 0;
    }

    /**
     * @return the list of questionID that are referenced by tables (actions, findings)
     * but don't exist in the table 'question'
     */
    public List<Long> getMissingQuestionsId() {
        // Tells queryRaw to read the single selected column as a long, which is why cols[0] can be
        // cast to Long below.
        final DataType[] columnTypes = {DataType.LONG};
        final GenericRawResults<Object[]> rowMapper;

        // prepare query
        try {
            rowMapper = queryRaw(
                    getQueryForMissingQuestions(),
                    columnTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query missing questions id", e);
        }

        // create the list of ids
        final List<Long> questionIds = new ArrayList<Long>();
        // Returns an empty list, never null, so callers can iterate over the result directly.
        if (rowMapper == null) {
            return questionIds;
        }

        // iterate on raw results and fill ids list
        for (final Object[] cols : rowMapper) {
            // convert the raw Object array to a question id
            questionIds.add((Long) cols[0]);
        }

        return questionIds;
    }

    /**
     * Removes all questions of the template in one DELETE statement, and rethrows any failure as
     * IllegalStateException.
     */
    public void deleteByTemplate(final long qTemplateId) {
        final DeleteBuilder<Question, Long> builder = deleteBuilder();
        try {
            builder.where().eq("QTemplateID", qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete Question entries",e);
        }
    }


    /**
     * The UNION merges ids from Actions and Findings and drops duplicates, and IS NOT NULL leaves
     * out rows with no question. Example: if Actions refers to 5 and 9, Findings refers to 9 and
     * 12, and Question holds only 12, the result is 5 and 9.
     */
    private String getQueryForMissingQuestions() {
        return "" +
                "SELECT DISTINCT(QuestionID) FROM Actions\n" +
                "WHERE QuestionID IS NOT NULL AND QuestionID NOT IN (\n" +
                "   \tSELECT QuestionID FROM Question)\n" +
                "UNION\n" +
                "SELECT QuestionID FROM Findings\n" +
                "WHERE QuestionID IS NOT NULL AND QuestionID NOT IN (\n" +
                "   \tSELECT QuestionID FROM Question)\n";
    }
}
