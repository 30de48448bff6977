/*
 * Data access for ActionCategory rows keyed by Long, through a lazily created singleton, plus
 * static helpers that carry one category in a DataBundle. Lookups filter the ActionCategoryID
 * column by one id or a list of ids. select(QTemplate) first reads the template's links through
 * the QTemplateActionCategoryHelper singleton, collects their category ids, then queries this
 * table with them, falling back to every category when the template has no links. selectForAction
 * likewise returns every category when the action has no category id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActionCategoryHelper extends CMOBaseDaoImpl<ActionCategory, Long> {
	
	private ActionCategoryHelper(ConnectionSource connectionSource, Class<ActionCategory> persistentClass) throws SQLException {
		super(connectionSource, persistentClass);		
	}
	
	/**
	 * Column shared by the id filters in getByIdList, selectForAction and select.
	 */
	private static final String COLUMN_ACTION_CATEGORY_ID = "ActionCategoryID";
	private static CMOBaseDaoImpl instance;
	

	public static synchronized ActionCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new ActionCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ActionCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}			
		}
		
		return (ActionCategoryHelper) instance;
	}
	

	/**
	 * Stores under the same key getObjectFromBundle reads, so the two must stay in step; the
	 * getter's cast fails with ClassCastException if another type sits under that key.
	 */
	public static void putObjectToBundle(DataBundle bundle, ActionCategory actionCategory) {
		bundle.putObject("ActionCategory", actionCategory);
	}
	
	public static ActionCategory getObjectFromBundle(DataBundle bundle) {
		return (ActionCategory) bundle.getObject("ActionCategory");
	}

	
	
	public List<ActionCategory> getAllActionCategories() throws SQLException {
		return queryForAll();
	}
	
	
	public List<ActionCategory> getByIdList(List<Long> actionCategoryIds) {
		try {
			
			return queryBuilder()
					.where()
					.in(COLUMN_ACTION_CATEGORY_ID, actionCategoryIds)
					.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get action categories");
		}
	}
	
	public List<ActionCategory> selectForAction(Action action) {
		QueryBuilder<ActionCategory, Long> qb = queryBuilder();
		try {
			
			// With no where clause the query returns the whole table rather than nothing.
			if (action.actionCategoryId == null) {
				return qb.query();
			}
			
			qb.where().eq(COLUMN_ACTION_CATEGORY_ID, action.actionCategoryId);
			
			return qb.query();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	
	}
	
	public List<ActionCategory> select(QTemplate qTemplate) {
		try {
			List<QTemplateActionCategory> templateActionCategories = QTemplateActionCategoryHelper.getInstance().selectForTemplateID(qTemplate.qTemplateId);
			
			List<Long> categoryIds = new ArrayList<>();
			
			// Example: links to categories 3 and 7 give ActionCategoryID IN (3, 7).
			for (QTemplateActionCategory entry : templateActionCategories) {
				categoryIds.add(entry.actionCategoryId);
			}
			
			QueryBuilder<ActionCategory, Long> qb = queryBuilder();
			
			// without template categories all categories are returned
			if (!categoryIds.isEmpty()) {
				qb.where()
					.in(COLUMN_ACTION_CATEGORY_ID, categoryIds);
			}
			
			return qb.query();
			
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId template", e);
		}
	}
}
