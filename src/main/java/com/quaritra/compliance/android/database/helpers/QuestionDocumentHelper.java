/*
 * Deletes QuestionDocument rows, which link questions to documents, for a set of questions through
 * a single lazily created DAO with Long ids. The public constants name the table and its columns.
 * The delete uses COLUMN_AUDIT_QUESTION_ID as its filter, and database errors become an
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QuestionDocument;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionDocumentHelper extends CMOBaseDaoImpl<QuestionDocument, Long> {

	private static CMOBaseDaoImpl instance;
	
	/**
	 * The constants must match the real table and column names, because deleteByQuestionIds passes
	 * COLUMN_AUDIT_QUESTION_ID straight into the query.
	 */
	public static final String TABLE_NAME = "QuestionDocument";
	public static final String COLUMN_AUDIT_QUESTION_ID = "QuestionID";
	public static final String COLUMN_DOCUMENT_ID = "DocumentID";
	
	/**
	 * The method is synchronized, so only one instance is created. If construction fails, the
	 * field stays null for a retry.
	 */
	public static synchronized QuestionDocumentHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QuestionDocumentHelper(HelperFactory.getHelper().getConnectionSource(), QuestionDocument.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QuestionDocumentHelper) instance;

    }

    private QuestionDocumentHelper(ConnectionSource source, Class<QuestionDocument> qDocumentClass)
            throws SQLException {
        super(source, qDocumentClass);
    }

    /**
     * Runs DELETE ... WHERE QuestionID IN (_questionIds) once. For example, [4, 7] removes every
     * document link of questions 4 and 7.
     */
    public void deleteByQuestionIds(List<Long> _questionIds) {
		DeleteBuilder<QuestionDocument, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QuestionDocument, Long> where = deleteBuilder.where();
			where.in(COLUMN_AUDIT_QUESTION_ID, _questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QuestionDocument entries", e);			
		}
	}
}
