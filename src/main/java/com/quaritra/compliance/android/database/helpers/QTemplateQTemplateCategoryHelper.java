/*
 * Gives access to the QTemplate_QTemplateCategory rows, which link a template to its categories,
 * through one DAO that is created on first use and shared by all callers. getInstance builds that
 * DAO from the connection source of HelperFactory's helper, and both other methods run against it.
 * One method collects the category ids linked to a template, and the other removes every link row
 * for a template. Any SQLException is rethrown as an unchecked IllegalStateException, so callers
 * do not have to catch checked exceptions.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QTemplateQTemplateCategoryHelper extends CMOBaseDaoImpl<QTemplateQTemplateCategory, java.lang.Integer> {
	/**
	 * The field is typed as the raw base class, so getInstance casts it back. Only getInstance
	 * assigns it, and only with an instance of this class, so the cast succeeds.
	 */
	private static CMOBaseDaoImpl instance;

    public static final String TABLE_NAME = "QTemplate_QTemplateCategory";
    
    /**
     * The method is synchronized, so concurrent first calls create only one instance. If
     * construction throws, the field stays null and the next call tries again.
     */
    public static synchronized QTemplateQTemplateCategoryHelper getInstance() {
        if(instance == null) {
        	try {
				instance= new QTemplateQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateQTemplateCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QTemplateQTemplateCategoryHelper) instance;

    }

    private QTemplateQTemplateCategoryHelper(ConnectionSource source, Class<QTemplateQTemplateCategory> qtempqtempcat)
            throws SQLException {
        super(source, qtempqtempcat);
    }
    
    /**
     * Matches rows on the QTemplateID column and returns their category ids in the order the query
     * returns them, with duplicates kept. For example, two rows for template 7 with category ids 4
     * and 9 give [4, 9].
     */
    public List<Long> getCategoryIDsByTemplateID(long templateID){
		List<QTemplateQTemplateCategory> qTemplateQTemplateCategories;
		try {
			
			qTemplateQTemplateCategories = queryBuilder().where().eq("QTemplateID", templateID).query();
			
		}
		catch (SQLException e) {
				throw new IllegalStateException("cannot getByAuditQuestionId QTemplateQTemplateCategory entries by template id", e);			
		}
		List<Long> qTemplateCategoryIds = new ArrayList<Long>();
		// With no matches, the fresh empty list is returned, never null. The loop below would
		// produce the same result.
		if (qTemplateQTemplateCategories.isEmpty()) {
			return qTemplateCategoryIds;
		}

		for (QTemplateQTemplateCategory category : qTemplateQTemplateCategories) {
			qTemplateCategoryIds.add(Long.valueOf(category.qTemplateCategoryId));
		}	

		return qTemplateCategoryIds;

    }
    
    /**
     * Deletes every link row whose QTemplateID equals templateID. The count of deleted rows is
     * discarded, and a template with no rows is not an error.
     */
    public void deleteByTemplate(long templateID) {
		DeleteBuilder<QTemplateQTemplateCategory, java.lang.Integer> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateQTemplateCategory, java.lang.Integer> where = deleteBuilder.where();
			where.eq("QTemplateID", templateID);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QTemplateQTemplateCategory entries", e);			
		}
	}
}
