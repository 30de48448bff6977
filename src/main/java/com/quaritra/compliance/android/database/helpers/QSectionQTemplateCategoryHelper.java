/*
 * Keeps the QSectionQTemplateCategory links between sections and template categories through one
 * lazily created ORM data access object. Lookups take one audit section or a list of sections.
 * Cleanup either removes the links of given section ids or uses raw SQL to find links whose
 * category does not belong to the section's template and deletes them. That cleanup first runs an
 * id query, then loads and deletes the matched entities, so its return value is the number of rows
 * loaded.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateCategory;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QSectionQTemplateCategoryHelper extends CMOBaseDaoImpl<QSectionQTemplateCategory, Long> {
	private static CMOBaseDaoImpl instance;
	
	public synchronized static QSectionQTemplateCategoryHelper getInstance()
	{
		if(instance == null)
		{
			try {
				instance = new QSectionQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QSectionQTemplateCategory.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		
		return (QSectionQTemplateCategoryHelper) instance;
	}
	
	private QSectionQTemplateCategoryHelper(ConnectionSource connectionSource, Class<QSectionQTemplateCategory> dataClass)
			throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * select category for section
	 * @param qSection section
	 * @return categories
	 */
	public List<QSectionQTemplateCategory> select(AuditQSection qSection)
	{
		QueryBuilder<QSectionQTemplateCategory, Long> qb = queryBuilder();
		Where<QSectionQTemplateCategory, Long> wb = qb.where();
		// Matches on the audit section's qSectionId; on SQLException the trace is printed and null
		// is returned instead of an exception.
		try {
			wb.eq("QSectionID",qSection.qSectionId);
			return wb.query();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * get categories for sections
	 * @param sections
	 * @return categories for sections
	 */
	public List<QSectionQTemplateCategory> getForSections(List<QSection> sections) {
		// Ids are gathered in list order; a section given twice adds its id twice, which the IN
		// clause matches as one value.
		List<Long> sectionIds = new ArrayList<>();
		
		for (QSection qSection : sections) {
			sectionIds.add(qSection.qSectionId);
		}

		try {
			QueryBuilder<QSectionQTemplateCategory, Long> qBuilder = queryBuilder();
			Where<QSectionQTemplateCategory, Long> wBuilder = qBuilder.where();
			// A single IN query returns the links of all the given sections together, unsorted.
			wBuilder.in("QSectionID", sectionIds);
			return wBuilder.query();
			
		} catch (SQLException e) {
			throw new IllegalStateException(
					"cannot find categories for sections", e);
		}
	}

	public int deleteAllUnnecessaryCategories() {
		int rowsDeleted;
		// The left joins keep every link row. A link is chosen when its section's template has no
		// QTemplate_QTemplateCategory row with the same category, and also when the section is
		// missing, because the template id is then null and the join finds nothing. Example: a
		// link from section 10 (template 3) to category 7 is chosen unless a row (3, 7) exists.
		final String qs = "select secCat.id from QSectionQTemplateCategory as secCat\n"
			+"left JOIN QSection as sec on sec.QSectionID = secCat.QSectionID\n"
			+"LEFT JOIN QTemplate_QTemplateCategory as tmplCat on tmplCat.QTemplateID = sec.QTemplateID \n"
			+"and tmplCat.QTemplateCategoryID = secCat.QTemplateCategoryID\n"
			+"where tmplCat.QTemplateCategoryID is null";

		GenericRawResults<Object[]> rawResults;
		try {
			// The single selected column is read as INTEGER, so each raw row is an Object[] whose
			// first element casts to Integer.
			rawResults = queryRaw(qs, new DataType[]{DataType.INTEGER});
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get unnecessary categories", e);
		}
		
		List<Integer> catIds = new ArrayList<>();
		
		for (Object[] result : rawResults) {
			catIds.add((Integer) result[0]);
		}
		
		// When there are no such links, 0 is returned and the second query and the delete are
		// skipped.
		if(catIds.isEmpty()) return 0;

		try {
			QueryBuilder<QSectionQTemplateCategory, Long> qBuilder = queryBuilder();
			// Matched rows are loaded as entities and deleted as objects; the count returned is
			// the size of the loaded list, not a count reported by the database.
			qBuilder.where().in("id", catIds);
			List<QSectionQTemplateCategory> categoriesToDelete = qBuilder.query();
			rowsDeleted = categoriesToDelete.size();
			delete(categoriesToDelete);
			
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete unnecessary categories", e);
		}

		return rowsDeleted;
	}

	public void deleteBySectionIds(List<Long> sectionIds) {
		DeleteBuilder<QSectionQTemplateCategory, Long> query = deleteBuilder();
		try {
			// A single DELETE removes all links whose QSectionID is in the list.
			query.where().in("QSectionID", sectionIds);
            delete(query.prepare());
        } catch (SQLException e) {
			throw new IllegalStateException("cannot delete QSectionQTemplateCategory entries", e);
        }
	}
}
