/*
 * Wraps the QTemplateCategory table as a lazily created shared DAO. Static helpers store and fetch
 * one category or a list of them in a DataBundle under the table name key. A grouping method reads
 * the QTemplateQTemplateCategory link rows and resolves each to its category row in memory,
 * building a map from template id to that template's categories.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateCategoryHelper extends CMOBaseDaoImpl<QTemplateCategory, Long> {
	/**
	 * Table name, also used as the DataBundle key for both the single object and the list.
	 */
	public static final String TABLE_NAME = "QTemplateCategory";
	private static CMOBaseDaoImpl instance;

	private QTemplateCategoryHelper(ConnectionSource connectionSource, Class<QTemplateCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Synchronized lazy creation; a SQLException during construction becomes IllegalStateException
	 * and leaves the field null, so a later call retries.
	 */
	public static synchronized QTemplateCategoryHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateCategoryHelper) instance;
	}

	public static void putObjectToBundle(DataBundle dataBundle, QTemplateCategory qTemplateCategory) {
		dataBundle.putObject(TABLE_NAME, qTemplateCategory);
	}

	public static QTemplateCategory getObjectFromBundle(DataBundle dataBundle) {
		return (QTemplateCategory) dataBundle.getObject(TABLE_NAME);
	}

	public static void putListToBundle(DataBundle dataBundle, List<QTemplateCategory> qTemplateCategories) {
		dataBundle.putList(TABLE_NAME, qTemplateCategories);
	}

	@SuppressWarnings("unchecked")
	public static List<QTemplateCategory> getListFromBundle(DataBundle dataBundle) {
		return (List<QTemplateCategory>) dataBundle.getList(TABLE_NAME);
	}

	/**
	 * Reads every link row, then looks up each category by id with one query per link; links whose
	 * category row is missing are skipped. Categories are grouped under the link's qTemplateId in
	 * link order, so links from template 1 to categories 4 and 9 give 1 → [4, 9]. A template with
	 * no surviving category gets no key.
	 */
	public Map<Long, List<QTemplateCategory>> getQTemplateCategoriesByQTemplateId() {
		List<QTemplateQTemplateCategory> qTemplateQTemplateCategories = QTemplateQTemplateCategoryHelper.getInstance().queryForAll();
		QTemplateCategoryHelper qTemplateCategoryHelper = QTemplateCategoryHelper.getInstance();
		Map<Long, List<QTemplateCategory>> mapCategories = new HashMap<>();
		for (QTemplateQTemplateCategory qTemplateCategory : qTemplateQTemplateCategories) {
			QTemplateCategory qTemplate = qTemplateCategoryHelper.queryForId(qTemplateCategory.qTemplateCategoryId);
			if(qTemplate == null){
				continue;
			}
			List<QTemplateCategory> categories = mapCategories.get(qTemplateCategory.qTemplateId);
			if(categories == null){
				categories = new ArrayList<>();
				mapCategories.put(qTemplateCategory.qTemplateId, categories);
			}
			categories.add(qTemplate);
		}
		return mapCategories;
	}
}
