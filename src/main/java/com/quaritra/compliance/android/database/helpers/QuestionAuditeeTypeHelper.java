/*
 * Looks up and deletes QuestionAuditeeType rows by question, through one DAO that is created
 * lazily and shared by all callers. getInstance creates the DAO. getForQuestion reads the rows of
 * one question, and deleteByQuestionIds removes the rows of many questions in a single statement.
 * Either method reports database errors as an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionAuditeeType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionAuditeeTypeHelper extends CMOBaseDaoImpl<QuestionAuditeeType, java.lang.Integer> {
	private static CMOBaseDaoImpl instance;

    /**
     * The method is synchronized, so the first concurrent callers get the same instance. The
     * raw-typed field is cast back to this class.
     */
    public static synchronized QuestionAuditeeTypeHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionAuditeeTypeHelper(HelperFactory.getHelper().getConnectionSource(), QuestionAuditeeType.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionAuditeeTypeHelper) instance;

    }

    private QuestionAuditeeTypeHelper(ConnectionSource source, Class<QuestionAuditeeType> entityClass)
            throws SQLException {
        super(source, entityClass);
    }
    
    /**
     * Returns every row whose QuestionID equals qId, in query order. The result is the list that
     * ORMLite's query returns and is empty when the question has none.
     */
    public List<QuestionAuditeeType> getForQuestion(long qId) {
		List<QuestionAuditeeType> questionAuditeeTypes;
		try {
			questionAuditeeTypes = queryBuilder().where().eq("QuestionID", qId).query();

		} catch (SQLException e) {
			throw new IllegalStateException("cannot get question auditee type by question id", e);
		}
		return questionAuditeeTypes;
	}
	

    /**
     * Uses an IN filter on QuestionID, so for example ids [10, 11] delete the rows of both
     * questions with one DELETE. The deleted-row count is discarded.
     */
    public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionAuditeeType, java.lang.Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionAuditeeType, java.lang.Integer> where = deleteBuilder.where();
			where.in("QuestionID", _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionAuditeeType entries", e);			
		}
	}
	

}
