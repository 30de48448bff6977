/*
 * Reads and deletes the rows that link a template to its classes, through a single DAO that is
 * created lazily and shared by all callers. getInstance builds the DAO from HelperFactory's
 * connection source. getClassIDsByTemplateID and deleteByTemplate both filter on QTemplateID and
 * turn any SQLException into an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateClass;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QTemplateQTemplateClassHelper extends CMOBaseDaoImpl<QTemplateQTemplateClass, java.lang.Integer> {
	/**
	 * The field has the raw base-class type, hence the cast in getInstance. Each helper class
	 * keeps its own separate field, so the helpers share no instance.
	 */
	private static CMOBaseDaoImpl instance;

    private QTemplateQTemplateClassHelper(ConnectionSource source, Class<QTemplateQTemplateClass> entityClass)
            throws SQLException {
        super(source, entityClass);
    }

    /**
     * Lazy creation is synchronized. A failed construction leaves the field null, so a later call
     * retries.
     */
    public static synchronized QTemplateQTemplateClassHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QTemplateQTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateQTemplateClass.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QTemplateQTemplateClassHelper) instance;
    }
    
    /**
     * Returns the qTemplateTypeId of each row whose QTemplateID equals templateID, in query order.
     * For example, rows with type ids 2 and 6 give [2, 6]. No matches give an empty list, not
     * null.
     */
    public List<Long> getClassIDsByTemplateID(long templateID){
    	
    	
    	List<Long> qQTemplateTypeIds= new ArrayList<Long>();
    	
    	List<QTemplateQTemplateClass> qTemplateQTemplateTypes;
		try{
			qTemplateQTemplateTypes=queryBuilder().where().eq("QTemplateID", templateID).query();
			
			for (QTemplateQTemplateClass qtqtc : qTemplateQTemplateTypes){
				qQTemplateTypeIds.add(Long.valueOf(qtqtc.qTemplateTypeId));
			}
			
			
		}catch(SQLException e){
			throw new IllegalStateException("cannot get qtemplate types by qtemplate id", e);		
		}

    	return qQTemplateTypeIds;

    }
    /**
     * Removes every link row for the template in one DELETE statement. The number of deleted rows
     * is not returned.
     */
    public void deleteByTemplate(long templateID) {
		DeleteBuilder<QTemplateQTemplateClass, java.lang.Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateQTemplateClass, java.lang.Integer> where = deleteBuilder.where();
			where.eq("QTemplateID", templateID);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QTemplateQTemplateClass entries", e);			
		}
	}
}
