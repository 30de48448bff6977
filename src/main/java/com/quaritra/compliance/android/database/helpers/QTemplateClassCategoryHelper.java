/*
 * Gives lazily created shared DAO access to the QTemplateClassCategory table and exposes its
 * column names as constants. Static helpers store or fetch a list of these rows in a DataBundle
 * under the key "QTemplateClassCategory".
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QTemplateClassCategoryHelper extends
		CMOBaseDaoImpl<QTemplateClassCategory, Long> {
	/**
	 * Column names of this table, kept as constants so query builders elsewhere can refer to them.
	 */
	public static final String COLUMN_QTEMPLATE_CATEGORY_ID = "QTemplateCategoryID";
	public static final String COLUMN_QTEMPLATE_CLASS_ID = "QTemplateClassID";
	public static final String COLUMN_SEVERITY_ID = "SeverityID";
	private static CMOBaseDaoImpl instance;

	private QTemplateClassCategoryHelper(ConnectionSource connectionSource,
			Class<QTemplateClassCategory> companyRTSUserTypeTitleClass) throws SQLException {
		super(connectionSource, companyRTSUserTypeTitleClass);
	}

	/**
	 * Synchronized so only one instance is built; a SQLException during construction is rethrown
	 * as IllegalStateException, and a later call tries again.
	 */
	public static synchronized QTemplateClassCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateClassCategoryHelper(HelperFactory.getHelper()
						.getConnectionSource(), QTemplateClassCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateClassCategoryHelper) instance;
	}

	public static void putListToBundle(DataBundle dataBundle,
			List<QTemplateClassCategory> qTemplateClassCategories) {
		dataBundle.putList("QTemplateClassCategory", qTemplateClassCategories);
	}

	/**
	 * Returns the list stored under the same key by putListToBundle, with an unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	public static List<QTemplateClassCategory> getListFromBundle(DataBundle dataBundle) {
		return (List<QTemplateClassCategory>) dataBundle.getList("QTemplateClassCategory");
	}
}
