/*
 * Keeps the QSectionQTemplateClass links between sections and template classes through one lazily
 * created ORM data access object. It mirrors the category links: lookups take one audit section or
 * a list of sections, links are deleted by section ids, and a raw SQL query finds links whose
 * class is not a type of the section's template. The cleanup then loads and deletes those links
 * and returns how many were loaded.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateClass;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QSectionQTemplateClassHelper extends CMOBaseDaoImpl<QSectionQTemplateClass, Integer> {
	/**
	 * Public column and table names; the queries and deletes in this class use the column
	 * constants in place of literals.
	 */
	public static final String COLUMN_QTEMPLATE_CLASS_ID = "QTemplateClassID";
	public static final String COLUMN_QSECTION_ID = "QSectionID";
	public static final String TABLE_NAME = "QSectionQTemplateClass";
	private static CMOBaseDaoImpl instance;

	/**
	 * Created once under the class lock; a SQLException leaves instance null and is rethrown as
	 * IllegalStateException, so a later call tries again.
	 */
	public synchronized static QSectionQTemplateClassHelper getInstance() {
		if(instance == null) {
			try {
				instance = new QSectionQTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), QSectionQTemplateClass.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		
		return (QSectionQTemplateClassHelper) instance;
	}
	
	private QSectionQTemplateClassHelper(ConnectionSource connectionSource, Class<QSectionQTemplateClass> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * select classes for section
	 * @param qSection section
	 * @return classes
	 */
	public List<QSectionQTemplateClass> select(AuditQSection qSection)
	{
		QueryBuilder<QSectionQTemplateClass, Integer> qb = queryBuilder();
		Where<QSectionQTemplateClass, Integer> wb = qb.where();
		try {
			// Matches on the audit section's qSectionId; on SQLException the trace is printed and
			// null is returned, so callers must check for null.
			wb.eq(COLUMN_QSECTION_ID,qSection.qSectionId);
			return wb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get QSectionQTemplateClasses for the sections
	 * @param sections
	 * @return classes for sections
	 */
	public List<QSectionQTemplateClass> getForSections(List<QSection> sections) {
		List<Long> sectionIds = new ArrayList<>();
		
		for (QSection qSection : sections) {
			sectionIds.add(qSection.qSectionId);
		}
		
		// The empty list is returned when no sections are given, so no query reaches the database;
		// otherwise one IN query fetches the links of all the sections at once.
		ArrayList<QSectionQTemplateClass> classes = new ArrayList<>();
		
		if(sectionIds.isEmpty()) {
			return classes;
		}
		
		try {
			QueryBuilder<QSectionQTemplateClass, Integer> qBuilder = queryBuilder();
			Where<QSectionQTemplateClass, Integer> wBuilder = qBuilder.where();
			wBuilder.in(COLUMN_QSECTION_ID, sectionIds);
			return wBuilder.query();
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot query QSectionQTemplateClasses by sections id", e);
		}
	}

	public int deleteAllUnnecessaryClasses() {
		// The left joins keep every link. A link is chosen when QTemplate_QTemplateType has no row
		// pairing its section's template with a QTemplateTypeID equal to the link's
		// QTemplateClassID, or when its section is missing. Example: a link from section 10
		// (template 3) to class 5 survives only if a row with QTemplateID 3 and QTemplateTypeID 5
		// exists.
		final String qs = "select secClass.id from QSectionQTemplateClass as secClass\n"
				+"LEFT JOIN QSection as sec on sec.QSectionID = secClass.QSectionID\n"
				+"LEFT JOIN QTemplate_QTemplateType as tmplClass on tmplClass.QTemplateID = sec.QTemplateID\n"
				+" and tmplClass.QTemplateTypeID = secClass.QTemplateClassID\n"
				+"where tmplClass.QTemplateTypeID is null";

		GenericRawResults<Object[]> rawResults;
		try {
			// Declaring the one column as INTEGER makes each row's first element an Integer, which
			// the loop below casts.
			rawResults = queryRaw(qs, new DataType[]{DataType.INTEGER});
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get unnecessary classes", e);
		}

		List<Integer> classIds = new ArrayList<>();
		
		for (Object[] result : rawResults) {
			classIds.add((Integer) result[0]);
		}
		
		// When nothing matches, 0 is returned and the load and delete are skipped.
		if(classIds.isEmpty()) return 0;

		try {
			QueryBuilder<QSectionQTemplateClass, Integer> qBuilder = queryBuilder();
			// Chosen links are loaded by id and deleted as entities; the returned value is the
			// size of the loaded list.
			qBuilder.where().in("id", classIds);
			List<QSectionQTemplateClass> classesToDelete = qBuilder.query();
			int rowsDeleted = classesToDelete.size();
			delete(classesToDelete);
			return rowsDeleted;
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete unnecessary classes", e);
		}
	}

	public void deleteBySectionIds(List<Long> sectionIds) {
		DeleteBuilder<QSectionQTemplateClass, Integer> query = deleteBuilder();
		try {
			// A single DELETE removes every link whose QSectionID is in the list.
			query.where().in(QSectionQTemplateClassHelper.COLUMN_QSECTION_ID, sectionIds);
			delete(query.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete QSectionQTemplateClass entries", e);
		}
	}
}
