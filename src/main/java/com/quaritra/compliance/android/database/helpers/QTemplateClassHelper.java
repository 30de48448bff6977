/*
 * Serves the QTemplateClass table through a lazily created shared DAO. DataBundle helpers store a
 * single class, a list and an id-keyed map under the key "QTemplateClass". Two raw SQL queries
 * link classes to templates through QTemplate_QTemplateType. One returns the classes for a given
 * category and template, sorted by name; the other groups every linked class by template id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateClass;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateClassHelper extends CMOBaseDaoImpl<QTemplateClass, Long> {
	private static CMOBaseDaoImpl instance;

	private QTemplateClassHelper(ConnectionSource connectionSource,
			Class<QTemplateClass> qTemplateClassClass) throws SQLException {
		super(connectionSource, qTemplateClassClass);
	}

	public static synchronized QTemplateClassHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateClassHelper(HelperFactory.getHelper()
						.getConnectionSource(), QTemplateClass.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateClassHelper) instance;
	}

	public static void putObjectToBundle(DataBundle dataBundle, QTemplateClass qTemplateClass) {
		dataBundle.putObject("QTemplateClass", qTemplateClass);
	}

	public static QTemplateClass getObjectFromBundle(DataBundle dataBundle) {
		return (QTemplateClass) dataBundle.getObject("QTemplateClass");
	}

	/**
	 * Stores the list and an index keyed by qTemplateClassId under the same key; when two entries
	 * share an id, the later one wins in the map.
	 */
	public static void putMapToBundle(DataBundle dataBundle, List<QTemplateClass> qTemplateClass) {
		dataBundle.putList("QTemplateClass", qTemplateClass);
		Map<Long, QTemplateClass> map = new HashMap<Long, QTemplateClass>();
		for (QTemplateClass c : qTemplateClass) {
			map.put(c.qTemplateClassId, c);
		}
		dataBundle.putMap("QTemplateClass", map);
	}

	@SuppressWarnings("unchecked")
	public static Map<Long, QTemplateClass> getMapFromBundle(DataBundle dataBundle) {
		return (Map<Long, QTemplateClass>) dataBundle.getMap("QTemplateClass");
	}

	@SuppressWarnings("unchecked")
	public static List<QTemplateClass> getListFromBundle(DataBundle dataBundle) {
		return (List<QTemplateClass>) dataBundle.getList("QTemplateClass");
	}

	/**
	 * Joins classes to QTemplateClassCategory and QTemplate_QTemplateType and keeps rows matching
	 * the given category and template ids, ordered by QTemplateClassName. The DAO's raw row mapper
	 * turns each row into an entity. On SQLException it prints the stack trace and returns null,
	 * so callers must handle null as well as an empty list.
	 */
	public List<QTemplateClass> getQTemplateClasses(long categoryId, long qTemplateID) {
		String query = "SELECT QTC.* " +
				"FROM QTemplateClass QTC " +
				"INNER JOIN QTemplateClassCategory QTCC ON QTCC.QTemplateClassID = QTC.QTemplateClassID " +
				"INNER JOIN QTemplate_QTemplateType QQT ON QQT.QTemplateTypeID = QTC.QTemplateClassID " +
				"WHERE QTCC.QTemplateCategoryID = " + categoryId + " AND QQT.QTemplateID = " + qTemplateID + " ORDER BY QTC.QTemplateClassName";

		try {
			GenericRawResults<QTemplateClass> result = queryRaw(query, getRawRowMapper());
			return result.getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Reads (class id, template id) pairs and loads each class with a separate queryForId,
	 * skipping ids that have no row. Classes are grouped by template id, so pairs (2,10) and
	 * (3,10) give 10 → [class 2, class 3]. Any failure, including a parse error, becomes
	 * IllegalStateException.
	 */
	public Map<Long, List<QTemplateClass>> getQTemplateClassesByQTemplateId() {
		try {
			String query = "SELECT QTC.QTemplateClassID, QTQTT.QTemplateID FROM QTemplateClass QTC " +
					"INNER JOIN QTemplate_QTemplateType QTQTT ON QTC.QTemplateClassID = QTQTT.QTemplateTypeID";
			Map<Long, List<QTemplateClass>> mapClasses = new HashMap<>();
			GenericRawResults<Object[]> result = queryRaw(query, new DataType[]{DataType.LONG, DataType.LONG});
			for (Object[] strings : result) {
				// Column 0 holds the class id and column 1 the template id; both are read as LONG
				// and converted back through toString and parseLong.
				QTemplateClass qTemplateClass = QTemplateClassHelper.getInstance().queryForId(Long.parseLong(strings[0].toString()));
				if(qTemplateClass == null){
					continue;
				}
				List<QTemplateClass> classes = mapClasses.get(Long.parseLong(strings[1].toString()));
				if(classes == null){
					classes = new ArrayList<>();
					mapClasses.put(Long.parseLong(strings[1].toString()), classes);
				}
				classes.add(qTemplateClass);
			}
			return mapClasses;
		} catch (Exception e) {
			throw new IllegalStateException("can't do this", e);
		}
	}
}
