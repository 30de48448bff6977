/*
 * Reads and deletes QuestionGroupClassCategory rows through a single lazily created DAO with
 * Integer ids. getForQTmplateId gathers the rows of every question in a template with raw SQL that
 * nests a select from Question, and deleteByQuestionIds removes the rows of a batch of questions.
 * The read prints an SQLException and returns null, while the delete rethrows SQLExceptions as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionGroupClassCategoryHelper extends CMOBaseDaoImpl<QuestionGroupClassCategory, java.lang.Integer> {
	private static CMOBaseDaoImpl instance;
	/**
	 * The column and table names go verbatim into the raw SQL, so they must match the real schema.
	 */
	private static final String COLUMN_QUESTION_ID = "QuestionID";
	private static final String TABLE_NAME = "QuestionGroupClassCategory";
    private QuestionGroupClassCategoryHelper(ConnectionSource source, Class<QuestionGroupClassCategory> entityClass)
            throws SQLException {
        super(source, entityClass);
    }

    /**
     * Synchronized, so concurrent first calls share one instance. If construction fails, the field
     * stays null and a later call retries.
     */
    public static synchronized QuestionGroupClassCategoryHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionGroupClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionGroupClassCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionGroupClassCategoryHelper) instance;
    }
    
	/**
	 * Selects the rows whose QuestionID is in the set of question ids that Question holds for
	 * _qTemplateId. The id is appended as a number, so for id 5 the subquery filter reads
	 * "QTemplateID = 5". A template without questions yields an empty list.
	 */
	public List<QuestionGroupClassCategory> getForQTmplateId(long _qTemplateId) {
		List<QuestionGroupClassCategory> questionGroupClassCategory = null;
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
		sb.append(_qTemplateId);

		sb.append(")");
		try {
			// The raw row mapper turns each result row into a QuestionGroupClassCategory entity.
			RawRowMapper<QuestionGroupClassCategory> rowMapper = getRawRowMapper();
			questionGroupClassCategory = queryRaw(sb.toString(), rowMapper).getResults();

		} catch (SQLException e) {
			// The exception is only printed, so on a database error the method returns null and
			// callers must check for it.
			e.printStackTrace();
		}
		return questionGroupClassCategory;
	}
	

	
	/**
	 * Deletes the rows of every listed question with one IN-filtered DELETE. For example, ids [6,
	 * 9] remove the rows of questions 6 and 9, and the deleted-row count is discarded.
	 */
	public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionGroupClassCategory, java.lang.Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionGroupClassCategory, java.lang.Integer> where = deleteBuilder.where();
			where.in(COLUMN_QUESTION_ID, _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionGroupClassCategory entries", e);			
		}
	}

}
