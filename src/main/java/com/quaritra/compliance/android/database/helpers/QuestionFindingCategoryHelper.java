/*
 * Reads and deletes QuestionFindingCategory rows through one lazily created DAO with Integer ids.
 * get selects the rows of every question of a template with a hand-built raw SQL query.
 * getByQuestionId and deleteByQuestionIds use ORMLite builders on the QuestionID column. get
 * prints an SQLException and returns null, while the other methods rethrow SQLExceptions as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionFindingCategoryHelper  extends CMOBaseDaoImpl<QuestionFindingCategory, java.lang.Integer> {
	
	/**
	 * The names are spliced into the raw SQL in get, so they must match the real column and table
	 * names.
	 */
	private static final String COLUMN_QUESTION_ID = "QuestionID";
	private static final String TABLE_NAME = "QuestionFindingCategory";
	private static CMOBaseDaoImpl instance;

    private QuestionFindingCategoryHelper(ConnectionSource source, Class<QuestionFindingCategory> entityClass)
            throws SQLException {
        super(source, entityClass);
    }

    /**
     * Synchronized lazy creation. A failed constructor leaves the field null, so the next call
     * retries.
     */
    public static synchronized QuestionFindingCategoryHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionFindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionFindingCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionFindingCategoryHelper) instance;
    }
    
	/**
	 * Builds one query of the form select-all from QuestionFindingCategory WHERE QuestionID IN
	 * (select QuestionID from Question WHERE QTemplateID = id). It therefore returns the rows of
	 * every question that belongs to the template. qtemplate must not be null, since its
	 * qTemplateId field is read.
	 */
	public List<QuestionFindingCategory> get(QTemplate qtemplate) {

		List<QuestionFindingCategory> questionFindingCategory = null;
		StringBuilder sb = new StringBuilder();

		sb.append(SqlQueryHelper.selectAll(TABLE_NAME));

		sb.append(" WHERE ");
		sb.append(COLUMN_QUESTION_ID);
		sb.append(" IN (");

		// question ids of the template's questions
		sb.append(SqlQueryHelper.select("Question", new String[]{"QuestionID"}));
		sb.append(" WHERE ");
		sb.append("QTemplateID");
		sb.append(" = ");
		// The id is appended as literal text, so for qTemplateId 12 the query ends with "WHERE
		// QTemplateID = 12)".
		sb.append(qtemplate.qTemplateId);

		sb.append(")");
		try {
			// The raw row mapper turns each result row into a QuestionFindingCategory entity.
			RawRowMapper<QuestionFindingCategory> rowMapper = getRawRowMapper();
			questionFindingCategory = queryRaw(sb.toString(), rowMapper).getResults();

		} catch (SQLException e) {
			// Here the exception is only printed, so the method returns null rather than throwing,
			// and callers need a null check.
			e.printStackTrace();
		}

		return questionFindingCategory;
	}
	

	/**
	 * Package-private lookup of all rows for one question. It returns whatever list the query
	 * gives and rethrows failures as IllegalStateException.
	 */
	List<QuestionFindingCategory> getByQuestionId(long _questionId) {
		List<QuestionFindingCategory> questionFindingCategories;
		try {
			questionFindingCategories = queryBuilder().where().eq(COLUMN_QUESTION_ID, _questionId).query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get QuestionFindingCategory entries by question id", e);		
		}
		return questionFindingCategories;
	}

    /**
     * Deletes the rows of all given questions with one IN-filtered DELETE on QuestionID. For
     * example, [2, 3] removes the rows of both questions.
     */
    public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionFindingCategory, java.lang.Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionFindingCategory, java.lang.Integer> where = deleteBuilder.where();
			where.in(COLUMN_QUESTION_ID, _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionFindingCategory entries", e);			
		}
	}

}
