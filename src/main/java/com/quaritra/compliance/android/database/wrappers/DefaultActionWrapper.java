/*
 * Presents a DefaultAction or a StandaloneDefaultAction through one Identifiable type, choosing
 * the source in each method by whether defaultAction is null. Each constructor sets one field and
 * nulls the other. The wrapper exposes the id, the due-date value as an int, and the action text
 * as its display string.
 */
package com.quaritra.compliance.android.database.wrappers;

import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.android.utils.Identifiable;

public class DefaultActionWrapper implements Identifiable
{
	private final DefaultAction defaultAction;
	private final StandaloneDefaultAction standaloneDefaultAction;
	public DefaultActionWrapper(final DefaultAction action)
	{
		defaultAction = action;
		standaloneDefaultAction = null;
	}

	public DefaultActionWrapper(final StandaloneDefaultAction action)
	{
		defaultAction = null;
		standaloneDefaultAction = action;
	}


	@Override
	public Object getId()
	{
		return defaultAction == null ? standaloneDefaultAction.defaultActionId : defaultAction.defaultActionId;
	}

	/**
	 * Unboxes the nullable due-date field, using 0 when it is null; for example, a stored null
	 * gives 0 and a stored 5 gives 5.
	 */
	public int getDueDate() {
		int days = 0;
		if (defaultAction == null) {
			if (standaloneDefaultAction.defaultActionDueDate != null) {
				days = standaloneDefaultAction.defaultActionDueDate;
			}
		} else {
			if (defaultAction.defaultActionDueDate != null) {
				days = defaultAction.defaultActionDueDate;
			}
		}
		return days;
	}

	@Override
	public String toString()
	{
		return defaultAction == null ? standaloneDefaultAction.defaultActionText : defaultAction.defaultActionText;
	}
}
