/*
 * Adapts a User or a Company into a TreeNode so both can appear in one tree. A user-backed wrapper
 * always reports a null parent id. The list factories wrap each element in order and return an
 * empty list for null input. A single bundle key stores and fetches one instance.
 */
package com.quaritra.compliance.android.database.wrappers;

import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class ResponsibleWrapper implements TreeNode
{
	private static final String KEY = "ResponsibleWrapper";
	public static void putObjectToBundle(DataBundle dataBundle, ResponsibleWrapper responsibleWrapper)
	{
		dataBundle.putObject(KEY, responsibleWrapper);
	}

	public static ResponsibleWrapper getObjectFromBundle(DataBundle dataBundle)
	{
		return (ResponsibleWrapper) dataBundle.getObject(KEY);
	}


	public static List<ResponsibleWrapper> fromUsersList(List<User> users)
	{
		List<ResponsibleWrapper> wrapperList = new ArrayList<>();

		// A null list yields an empty, mutable list rather than null, so callers can iterate the
		// result directly.
		if (users == null)
		{
			return wrapperList;
		}

		for (User user: users)
		{
			wrapperList.add(new ResponsibleWrapper(user));
		}

		return wrapperList;
	}

	public static List<ResponsibleWrapper> fromCompaniesList(List<Company> companies)
	{
		List<ResponsibleWrapper> wrapperList = new ArrayList<>();

		if (companies == null)
		{
			return wrapperList;
		}

		for (Company companies1 : companies)
		{
			wrapperList.add(new ResponsibleWrapper(companies1));
		}

		return wrapperList;
	}

	private final User user;
	private final Company company;

	public ResponsibleWrapper(User user)
	{
		this.user = user;
		this.company = null;
	}

	public ResponsibleWrapper(Company company)
	{
		this.user = null;
		this.company = company;
	}

	@Override
	public Object getId()
	{
		return user == null ? company.getId() : user.getId();
	}

	@Override
	public Object getParentId()
	{
		// Only companies carry a parent id; a user-backed wrapper always returns null here.
		return user == null ? company.getParentId() : null;
	}

	@Override
	public String toString()
	{
		// Prefers the company's text, then the user's text, and falls back to an empty string when
		// both fields are null.
		return (user == null && company != null) ? company.toString() : (user == null ? "" : user.toString());
	}

	/**
	 * False means a company-backed wrapper, or one built from null; getUser then returns null.
	 */
	public boolean isUser()
	{
		return user != null;
	}

	public User getUser()
	{
		return user;
	}
}
