/*
 * Data access for ActionCustomField rows with String keys, through a lazily created singleton,
 * plus static helpers that move a list of them through a DataBundle. Reads filter on ActionID for
 * one action or a list of actions, and getByTmplIdAndAction adds a CustomFieldID match to pick one
 * field of one action. The two deleteByAction overloads end in the same delete by ActionID,
 * removing every custom field of that action. Every SQLException is rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ActionCustomFieldHelper extends CMOBaseDaoImpl<ActionCustomField, String> {
	
	private ActionCustomFieldHelper(ConnectionSource connectionSource, Class<ActionCustomField> persistentClass)
			throws SQLException {
		super(connectionSource, persistentClass);
	}
	
	private static CMOBaseDaoImpl instance;

	/**
	 * Synchronized lazy creation; a failed first attempt leaves instance null so a later call
	 * tries again.
	 */
	public static synchronized ActionCustomFieldHelper getInstance() {
		if (instance == null) {
			try {
				instance = new ActionCustomFieldHelper(HelperFactory
						.getHelper().getConnectionSource(),
						ActionCustomField.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create DAO", e);
			}

		}
		return (ActionCustomFieldHelper) instance;
	}
	
	/**
	 * Writes under the key getListFromBundle reads; the getter's unchecked cast does not check
	 * element types, so a wrong element type only fails where an element is used.
	 */
	public static void putListToBundle(DataBundle bundle,
			List<ActionCustomField> list) {
		bundle.putList("ActionCustomFields", list);
	}

	public static List<ActionCustomField> getListFromBundle(DataBundle bundle) {
		return (List<ActionCustomField>) bundle.getList("ActionCustomFields");
	}

	/**
	 * Gets actionsCustomFields by action-list
	 * @param actions
	 * @return actionCustomFields
	 */
	public List<ActionCustomField> select(List<Action> actions) {
		try {
			QueryBuilder<ActionCustomField, String> qb = this
					.queryBuilder();

			// Collects each action's id for one IN query, e.g. actions A1 and A2 give ActionID IN
			// (A1, A2).
			List<String> ids = new ArrayList<String>();
			for (Action action : actions) {
				ids.add(action.actionId);
			}

			qb.where().in("ActionID", ids);

			return qb.query();
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot getByAuditQuestionId actions custom fields", e);
		}
	}
	
	/**
	 * Gets actionsCustomFields by action
	 * @param action
	 * @return actionCustomFields
	 */
	public List<ActionCustomField> select(Action action) {
		try {
			QueryBuilder<ActionCustomField, String> qb = this
					.queryBuilder();

			Where<ActionCustomField, String> where = qb.where();

			return where.eq("ActionID", action.actionId).query();
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot getByAuditQuestionId action's custom fields", e);
		}
	}
	
	/**
	 * gets ActionCustomField from table by customFieldId and actionId
	 * @param customFieldId
	 * @param actionId
	 * @return ActionCustomField
	 */
	public ActionCustomField getByTmplIdAndAction(long customFieldId, String actionId) {

		try {
			// queryForFirst returns the first matching row, or null when no row matches both
			// columns.
			return queryBuilder()
					.where().eq("CustomFieldID", customFieldId)
							.and()
							.eq("ActionID", actionId).queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot find action custom fields", e);
		}
	}
	

	
	
	/**
	 * Delete all ActionCustomFields by action
	 * @param action
	 */
	public void deleteByAction(Action action) {
		// Delegates to the id overload so both delete paths share one statement.
		deleteByAction(action.actionId);
	}
	
	/**
	 * Delete all ActionCustomFields by actionId
	 * @param actionId
	 */
	public void deleteByAction(String actionId) {
		DeleteBuilder<ActionCustomField, String> db = deleteBuilder();

		try {
			// Only ActionID is matched, so rows are removed whatever else they hold.
			db.where().eq("ActionID", actionId);
			delete(db.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot delete ActionCustomField entries", e);
		}
	}
}
