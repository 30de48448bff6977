/*
 * Provides lazily created shared DAO access to QTemplateFindingCategory rows, with a
 * package-visible lookup of rows by template id and a public delete of all rows that belong to one
 * template.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateFindingCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateFindingCategoryHelper extends
		CMOBaseDaoImpl<QTemplateFindingCategory, Long> {
	private static CMOBaseDaoImpl instance;

	private QTemplateFindingCategoryHelper(ConnectionSource connectionSource,
									 Class<QTemplateFindingCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Synchronized lazy creation; a SQLException during construction is wrapped in
	 * IllegalStateException and the field stays null, so a later call retries.
	 */
	public static synchronized QTemplateFindingCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateFindingCategoryHelper(HelperFactory.getHelper()
						.getConnectionSource(), QTemplateFindingCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateFindingCategoryHelper) instance;
	}

	/**
	 * Returns every row whose QTemplateID equals the argument, or an empty list when none match; a
	 * query failure becomes IllegalStateException.
	 */
	List<QTemplateFindingCategory> getByQTemplateId(long qTemplateId) {
		try {
			return queryBuilder()
					.where()
					.eq("QTemplateID", qTemplateId)
					.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot query finding categories for template id", e);
		}
	}

	/**
	 * Builds a DELETE filtered on QTemplateID and runs it through the DAO's delete, removing all
	 * finding categories of that template in one statement while other templates' rows stay
	 * untouched.
	 */
	public void deleteByTemplate(long qTemplateId) {
		DeleteBuilder<QTemplateFindingCategory, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateFindingCategory, Long> where = deleteBuilder.where();
			where.eq("QTemplateID", qTemplateId);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete QTemplateFindingCategory entries", e);
		}
	}

}
