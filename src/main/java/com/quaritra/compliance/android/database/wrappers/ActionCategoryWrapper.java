/*
 * Adapts an ActionCategory database entity into a TreeNode, so categories can be arranged by id
 * and parent id and shown by their category name. Static helpers store and fetch one wrapper in a
 * DataBundle under a fixed key. The int constants give names to responsible-type codes, with -1
 * for none.
 */
package com.quaritra.compliance.android.database.wrappers;

import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.TreeNode;

public class ActionCategoryWrapper implements TreeNode
{
	public static final int ActionCategoryResponsibleTypeUsers   = 0;
	public static final int ActionCategoryResponsibleTypeJobTitle = 1;
	public static final int ActionCategoryResponsibleTypeRole    = 2;
	public static final int ActionCategoryResponsibleTypeNone    = -1;

	/**
	 * Both bundle helpers use this one key, so getObjectFromBundle reads back what
	 * putObjectToBundle stored; the cast throws ClassCastException if some other non-null type was
	 * stored under it.
	 */
	private static final String KEY = "ActionCategoryWrapper";
	public static void putObjectToBundle(DataBundle dataBundle, ActionCategoryWrapper actionCategoryWrapper)
	{
		dataBundle.putObject(KEY, actionCategoryWrapper);
	}

	public static ActionCategoryWrapper getObjectFromBundle(DataBundle dataBundle)
	{
		return (ActionCategoryWrapper) dataBundle.getObject(KEY);
	}


	private final ActionCategory actionCategory;
	public ActionCategoryWrapper(ActionCategory actionCategory)
	{
		// Rejecting null here lets the getters below dereference actionCategory directly.
		if (actionCategory == null)
		{
			throw new NullPointerException("actionCategory is null");
		}

		this.actionCategory = actionCategory;
	}

	public long getCategoryId() {
		return actionCategory.actionCategoryId;
	}

	/**
	 * Returns the raw stored code, which callers can compare against the constants above: 0 users,
	 * 1 job title, 2 role, -1 none.
	 */
	public int getResponsibleType() {
		return actionCategory.responsibleType;
	}

	@Override
	public Object getId()
	{
		return actionCategory == null ? null : actionCategory.getId();
	}

	@Override
	public Object getParentId()
	{
		return actionCategory == null ? null : actionCategory.getParentId();
	}

	@Override
	public String toString()
	{
		return actionCategory == null ? "" : actionCategory.categoryName;
	}
}
