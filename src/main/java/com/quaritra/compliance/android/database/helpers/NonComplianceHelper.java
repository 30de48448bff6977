/*
 * Reads and deletes NonCompliance rows through one lazily created ORM data access object, and
 * passes lists of them through a DataBundle. Lookups filter by template (through a raw SQL
 * subquery over Question), by question and category, or by the absence of a question. Category
 * filtering from a Finding skips one fixed category id, which is handled as if no category were
 * given.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NonComplianceHelper extends CMOBaseDaoImpl<NonCompliance, Long> {
	/**
	 * Serves both as the SQL table name in get and as the DataBundle key for the list helpers.
	 */
	private static final String TABLE_NAME = "NonCompliance";
	private static final String COLUMN_QUESTION_ID = "QuestionID";
	private static final String COLUMN_CATEGORY_ID = "CategoryID";
	private static final String COLUMN_NON_COMPLIANCE_TEXT = "NonComplianceText";
	
	private static CMOBaseDaoImpl instance = null;

	private NonComplianceHelper(ConnectionSource connectionSource,
			Class<NonCompliance> dataClass) throws SQLException 
	{
		super(connectionSource, dataClass);
	}
	
	/**
	 * Created once under the class lock; a SQLException leaves instance null and surfaces as
	 * IllegalStateException, so a later call tries again.
	 */
	public static synchronized NonComplianceHelper getInstance()
	{
		try {
			if(instance == null)
				instance = new NonComplianceHelper(HelperFactory.getHelper().getConnectionSource(),NonCompliance.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao",e);
		}

		return (NonComplianceHelper)instance;
	}

	/**
	 * The table name is the bundle key, so getListFromBundle reads back exactly what this stored.
	 */
	public static void putListToBundle(DataBundle dataBundle, List<NonCompliance> list) {
		dataBundle.putList(TABLE_NAME, list);
	}

	/**
	 * Unchecked cast: the result is whatever was stored under the table name key, normally by
	 * putListToBundle.
	 */
	public static List<NonCompliance> getListFromBundle(DataBundle dataBundle) {
		return (List<NonCompliance>) dataBundle.getList(TABLE_NAME);
	}

	/**
	 * get non compliance by template
	 * @param template
	 * @return NonCompliance list
	 */
	public List<NonCompliance> get(QTemplate template)
	{
		// Keeps only non-compliances whose QuestionID belongs to a question of this template; the
		// template id is appended as text, so the statement is built again on each call.
		String query = SqlQueryHelper.selectAll(TABLE_NAME)
				+ " WHERE "+ COLUMN_QUESTION_ID +" IN ("
					+SqlQueryHelper.select("Question", new String[]{"QuestionID"})
					+" WHERE QTemplateID = "+template.qTemplateId
				+")";

		try {
			RawRowMapper<NonCompliance> rowMapper = getRawRowMapper();
			// The DAO's raw row mapper turns each result row into a NonCompliance; on SQLException
			// the trace is printed and null is returned, so callers must handle null as well as an
			// empty list.
			GenericRawResults<NonCompliance> nc = queryRaw(query, rowMapper);
			return nc.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public List<NonCompliance> getByQuestionIdAndCategory(final long questionId, final long categoryId) {
		List<NonCompliance> answer;
		QueryBuilder<NonCompliance, Long> builder = queryBuilder();
		Where<NonCompliance, Long> where = builder.where();
		// Sorting by text ascending is stored on the builder and applied when where.query() runs,
		// so setting it before the conditions has the same effect.
		builder.orderBy(COLUMN_NON_COMPLIANCE_TEXT, true);

		// Category 0 or -2 keeps only rows with no category; any other id keeps rows with that
		// category or with none. Example: question 12 and category 5 give QuestionID = 12 AND
		// (CategoryID = 5 OR CategoryID IS NULL), while category 0 gives QuestionID = 12 AND
		// CategoryID IS NULL.
		try {
			where.and( 
					where.eq(COLUMN_QUESTION_ID, questionId),
					categoryId == 0L || categoryId == -2L ?
							where.isNull(COLUMN_CATEGORY_ID) :
								where.or(
										where.eq(COLUMN_CATEGORY_ID, categoryId),
										where.isNull(COLUMN_CATEGORY_ID)
										)
					);

			answer = where.query();
			return answer;
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId noncompliance", e);
		}

	}

	public List<NonCompliance> select(AuditQuestion question, Finding finding)
	{
		QueryBuilder<NonCompliance, Long> qb = queryBuilder();
		Where<NonCompliance, Long> wb = qb.where();
		try {
			wb.eq(COLUMN_QUESTION_ID, question.questionId).query();

			// The category condition is added only when the finding has a category id other than
			// the fixed one; otherwise every non-compliance of the question is returned.
			if(finding != null && finding.findingCategoryId != null && !"7743cf90-dd11-4be9-b915-41cc047bc062".equals(finding.findingCategoryId))
			{
				wb.and().eq(COLUMN_CATEGORY_ID, finding.findingCategoryId);
			}

			// Ordering is read when the query runs, so adding it after the conditions still sorts
			// by text ascending.
			qb.orderBy(COLUMN_NON_COMPLIANCE_TEXT, true);
			return wb.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId noncompliance", e);
		}
	}

	public List<NonCompliance> getTemplatesWithoutQuestion(Finding finding) {
		Where<NonCompliance, Long> wb = queryBuilder().where();
		try {
			// Selects rows tied to no question, narrowed by the finding's category under the same
			// rule as select, and without sorting.
			wb.isNull(COLUMN_QUESTION_ID);
			if(finding != null && finding.findingCategoryId != null && !"7743cf90-dd11-4be9-b915-41cc047bc062".equals(finding.findingCategoryId))
			{
				wb.and().eq(COLUMN_CATEGORY_ID, finding.findingCategoryId);
			}

			return wb.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get finding templates",e);
		}
	}

	public void deleteByQuestionIds(List<Long> questionIds) {
		DeleteBuilder<NonCompliance, Long> query = deleteBuilder();

		try {
			// A single DELETE removes every row whose QuestionID is in the given list.
			query.where().in(NonComplianceHelper.COLUMN_QUESTION_ID, questionIds);
            delete(query.prepare());
        } catch (SQLException e) {
			throw new IllegalStateException("cannot delete NonCompliance entries", e);
        }

	}
}
