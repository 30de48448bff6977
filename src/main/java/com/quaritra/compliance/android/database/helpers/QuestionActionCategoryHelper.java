/*
 * Deletes QuestionActionCategory rows for a batch of questions through a single DAO with Long ids,
 * which getInstance creates on first use. The deletion matches the QuestionID column against the
 * given ids, and any SQLException becomes an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionActionCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionActionCategoryHelper extends CMOBaseDaoImpl<QuestionActionCategory, Long> {
	private static CMOBaseDaoImpl instance;

    private QuestionActionCategoryHelper(ConnectionSource source, Class<QuestionActionCategory> entityClass)
            throws SQLException {
        super(source, entityClass);
    }
	
    /**
     * Synchronized, so only one instance is built. If construction fails, the field remains null
     * and a later call tries again.
     */
    public static synchronized QuestionActionCategoryHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionActionCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionActionCategoryHelper) instance;
    }

    /**
     * Builds DELETE ... WHERE QuestionID IN (the given ids) and runs it once, so rows for many
     * questions go in a single statement. For example, ids [3, 5] remove the rows whose QuestionID
     * is 3 or 5. Ids that have no rows are simply not matched.
     */
    public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionActionCategory, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionActionCategory, Long> where = deleteBuilder.where();
			where.in("QuestionID", _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionActionCategory entries", e);			
		}
	}
}
