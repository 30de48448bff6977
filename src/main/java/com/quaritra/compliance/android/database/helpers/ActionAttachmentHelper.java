/*
 * Data access for ActionAttachment rows with String keys, reached only through the lazily created
 * singleton from getInstance. Every query and the delete match rows on the ActionID column.
 * getByAction(Action) and getByAction(id, true) return rows whatever their IsDeleted value, while
 * getByAction(id, false), getByActionList and countByAction drop rows whose IsDeleted is true.
 * deleteByAction removes all rows of one action with no flag check.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionAttachmentHelper extends CMOBaseDaoImpl<ActionAttachment, String> {
	
	private ActionAttachmentHelper(ConnectionSource connectionSource, Class<ActionAttachment> persistentClass) throws SQLException {
		super(connectionSource, persistentClass);		
	}
	
	/**
	 * Typed as the base DAO and cast back in getInstance; shared by every caller once built.
	 */
	private static CMOBaseDaoImpl instance;
	
	/**
	 * Synchronized so concurrent first calls build one instance; a constructor SQLException
	 * becomes IllegalStateException and leaves instance null, so a later call tries again.
	 */
	public static synchronized ActionAttachmentHelper getInstance() {
		if (instance == null) {
			try {
				instance = new ActionAttachmentHelper(HelperFactory.getHelper().getConnectionSource(), ActionAttachment.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create dao", e);
			}			
		}
		
		return (ActionAttachmentHelper) instance;
	}

		
	public List<ActionAttachment> getByAction(Action action) {
		// Passes true, so attachments flagged as deleted are included.
		return getByAction(action.actionId, true);
	}
	
	public List<ActionAttachment> getByAction(String actionId, boolean bIsDeletedInclude) {
		
		Where<ActionAttachment, String> where = queryBuilder().where();
		try {
			where.eq("ActionID", actionId);
			
			if (! bIsDeletedInclude) {
				where.and().eq("IsDeleted", false);
			}
			
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("Cant query standalone attachment", e);
		}
	}
	
	public List<ActionAttachment> getByActionList(List<Action> actions) {
		try {
			// Rows for all given actions are fetched in one query, e.g. actions A1 and A2 give
			// ActionID IN (A1, A2) and not IsDeleted = true.
			if (!actions.isEmpty()) {
				List<String> ids = new ArrayList<String>();
				for (Action action : actions) {
					ids.add(action.actionId);
				}
				
				return queryBuilder()
					.where()
					.in("ActionID", ids)
					.and()
					.not()
					.eq("IsDeleted", true)
					.query();
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	 * Package-private; unlike the list methods it lets SQLException reach the caller.
	 */
	long countByAction(Action action) throws SQLException {
		
		return queryBuilder()
					.where()
					.eq("ActionID", action.actionId)
					.and()
					.not().eq("IsDeleted", true)
					.countOf();
	}
	
	/**
	 * Returns an empty map; no attachment counts are collected.
	 */
	public Map<String, Integer> count() {
		
		Map<String, Integer> actionIdAttachmentsCountMap = new HashMap<String, Integer>();
		
		return actionIdAttachmentsCountMap;
	}
	
	
	/**
	 * Delete all attachments by action
	 * @param actionId
	 */
	public void deleteByAction(String actionId) {
		DeleteBuilder<ActionAttachment, String> db = deleteBuilder();

		try {
			db.where().eq("ActionID", actionId);
			delete(db.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot delete ActionAttachment entries", e);
		}
	}
}
