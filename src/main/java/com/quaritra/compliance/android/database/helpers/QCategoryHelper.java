/*
 * Holds one lazily created ORM data access object for QCategory, with one raw SQL join that lists
 * the categories used by a template's questions. The join runs from QCategory through
 * QuestionQCategory to Question, and the template filter sits in the ON clause of the join to
 * Question.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QCategory;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QCategoryHelper extends CMOBaseDaoImpl<QCategory, Long> {
	private static final String COLUMN_QCATEGORY_ID = "QCategoryID";
	private static CMOBaseDaoImpl instance;

	private QCategoryHelper(ConnectionSource connectionSource, Class<QCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
	
	public synchronized static QCategoryHelper getInstance(){
		try {
			if (instance==null)
				instance=new QCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QCategory.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao",e);
		}
		return (QCategoryHelper)instance;
	}
	
	/**
	 * Rows come from categories linked through QuestionQCategory to a Question whose QTemplateID
	 * equals the template's id, and the raw row mapper turns each into a QCategory; the id is
	 * appended as text, so the statement is rebuilt on each call.
	 */
	public List<QCategory> get(QTemplate template) {
		String sql=SqlQueryHelper.selectAll("QCategory");
		sql+=" INNER JOIN  QuestionQCategory ON QuestionQCategory.QCategoryID = QCategory.QCategoryID";
		sql+=" INNER JOIN Question ON Question.QuestionID = QuestionQCategory.QuestionID";
		sql+=" AND Question.QTemplateID = ";
		sql+=template.qTemplateId;

		try {
			RawRowMapper<QCategory> qCategoryRowMapper = getRawRowMapper();
			GenericRawResults<QCategory> rawResults = queryRaw(sql, qCategoryRowMapper);
			return rawResults.getResults();
		} catch (SQLException e) {
			// Any SQLException ends as IllegalStateException carrying only a message.
			throw new IllegalStateException("cannot get QCategory");
		}

	}
}
