/*
 * Deletes the QuestionComments rows of a set of questions through one DAO with Integer ids, which
 * is created on first use and shared by all callers. getInstance supplies the DAO, and a failed
 * creation or deletion is rethrown as an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionComments;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionCommentsHelper extends CMOBaseDaoImpl<QuestionComments, java.lang.Integer> {
	private static CMOBaseDaoImpl instance;

    private QuestionCommentsHelper(ConnectionSource source, Class<QuestionComments> entityClass)
            throws SQLException {
        super(source, entityClass);
    }
   
    /**
     * Synchronized lazy creation. If the constructor throws, the field stays null and the next
     * call retries.
     */
    public static synchronized QuestionCommentsHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionCommentsHelper(HelperFactory.getHelper().getConnectionSource(), QuestionComments.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionCommentsHelper) instance;
    }
    
    /**
     * Deletes all comment rows whose QuestionID is in _questionIds with a single IN-filtered
     * DELETE. For example, [8, 9] removes the comments of questions 8 and 9.
     */
    public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionComments, Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionComments, Integer> where = deleteBuilder.where();
			where.in("QuestionID", _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionComments entries", e);			
		}
	}
}
