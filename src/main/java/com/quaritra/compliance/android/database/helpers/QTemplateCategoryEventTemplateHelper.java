/*
 * Finds which event templates apply to audit workflow class/category entries or to class, category
 * and severity triples, by querying the QTemplateCategoryEventTemplate table through one lazily
 * created shared DAO. The class/category path runs one loose query per entry, where NULL on either
 * side acts as a wildcard, and concatenates the resulting template ids. The triple path runs one
 * strict query per triple, where NULL only matches NULL. Query failures surface as
 * IllegalStateException wrapping the SQLException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.ClassCategorySeverityTriple;
import com.quaritra.compliance.android.database.entities.QTemplateCategoryEventTemplate;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QTemplateCategoryEventTemplateHelper extends
		CMOBaseDaoImpl<QTemplateCategoryEventTemplate, String> {
	/**
	 * Holds the one shared DAO, created on the first getInstance call; it is declared as the base
	 * type, so getInstance casts it back on return.
	 */
	private static CMOBaseDaoImpl instance;

	private QTemplateCategoryEventTemplateHelper(ConnectionSource connectionSource,
			Class<QTemplateCategoryEventTemplate> qTemplateCategoryEventTemplateClass) throws SQLException {
		super(connectionSource, qTemplateCategoryEventTemplateClass);
	}

	/**
	 * Synchronized so concurrent first callers cannot build two instances; if construction throws,
	 * the field stays null and the next call tries again.
	 */
	public static synchronized QTemplateCategoryEventTemplateHelper getInstance() {
		if (instance == null) {
			try {
				instance = new QTemplateCategoryEventTemplateHelper(HelperFactory.getHelper()
						.getConnectionSource(), QTemplateCategoryEventTemplate.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);
			}
		}
		return (QTemplateCategoryEventTemplateHelper) instance;
	}

	/**
	 * Both OR groups are built on the same Where and then joined by and(first, second), so the
	 * query is the AND of the two groups. Example: category 5 with class null returns rows whose
	 * category is 5 or NULL, with any class value, because the class group becomes IS NULL OR IS
	 * NOT NULL.
	 */
	private List<QTemplateCategoryEventTemplate> getEventTemplatesByClassCategory(AuditWorkflowClassCategory auditClassCategory) {
		Where<QTemplateCategoryEventTemplate, String> where = queryBuilder().where();
		try {
			//template class and category are either equal to that in auditClassCategory OR are NULL; a NULL value in auditClassCategory matches anything
			Where<QTemplateCategoryEventTemplate, String> firstCondition = auditClassCategory.qTemplateCategoryId == null
					? where.isNull("QTemplateCategoryID").or().isNotNull("QTemplateCategoryID")
					: where.eq("QTemplateCategoryID", auditClassCategory.qTemplateCategoryId).or().isNull("QTemplateCategoryID");
			Where<QTemplateCategoryEventTemplate, String> secondCondition = auditClassCategory.qTemplateClassId == null
					? where.isNull("QTemplateClassID").or().isNotNull("QTemplateClassID")
					: where.eq("QTemplateClassID", auditClassCategory.qTemplateClassId).or().isNull("QTemplateClassID");
			where.and(firstCondition, secondCondition);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot query QTemplateCategoryEventTemplate entries by auditClassCategory entry", e);
		}
	}

	/**
	 * Flattens the matching rows to their eventTemplateId values in query order; no matching rows
	 * gives a new empty list.
	 */
	private List<String> getEventTemplatesIdsByClassCategory(AuditWorkflowClassCategory auditClassCategory) {
		List<QTemplateCategoryEventTemplate> eventTemplates = getEventTemplatesByClassCategory(auditClassCategory);
		List<String> resultIds = new ArrayList<String>();
		if (eventTemplates.isEmpty()) {
			return resultIds;
		}
		for (QTemplateCategoryEventTemplate qTemplateCategoryEventTemplate : eventTemplates) {
			resultIds.add(qTemplateCategoryEventTemplate.eventTemplateId);
		}
		return resultIds;
	}

	/**
	 * Returns an empty list without querying when the company's
	 * isIgnoreTypeAndCategoryForWorkflowInitiation setting or the audit's isIncidentWithLossTypes
	 * flag is set. Otherwise it runs one query per entry and appends the results, so a template
	 * matched by two entries appears twice, and an empty input list gives an empty result.
	 */
	public List<String> getEventTemplatesIdsByClassCategories(List<AuditWorkflowClassCategory> auditClassCategories, Audit audit) {
		if (CmoApplication.getInstance().getCompany().isIgnoreTypeAndCategoryForWorkflowInitiation || audit.isIncidentWithLossTypes) {
			return new ArrayList<String>();
		}
		List<String> resultEventTemplatesIds = new ArrayList<String>();
		for (AuditWorkflowClassCategory auditClassCategory : auditClassCategories) {
			List<String> eventTemplatesIds = getEventTemplatesIdsByClassCategory(auditClassCategory);
			resultEventTemplatesIds.addAll(eventTemplatesIds);
		}
		return resultEventTemplatesIds;
	}

	/**
	 * Returns whole rows, not just ids, whose SeverityID is in the given list, using a single IN
	 * query.
	 */
	public List<QTemplateCategoryEventTemplate> getEventTemplatesIdsBySeverityIds(List<String> severitiesIds) {
		try {
			return queryBuilder()
					.where()
					.in("SeverityID", severitiesIds)
					.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot query event templates by severity id list", e);
		}
	}

	/**
	 * Runs one strict query per triple and concatenates the rows in input order; a row matched by
	 * several triples is added once per match.
	 */
	public List<QTemplateCategoryEventTemplate> getEventTemplatesIdsByClassIdCategoryIdSeverityIds(List<ClassCategorySeverityTriple> classCategorySeverityData) {
		List<QTemplateCategoryEventTemplate> selectedEvents = new ArrayList<QTemplateCategoryEventTemplate>();
		for (ClassCategorySeverityTriple classCategoryTriple : classCategorySeverityData) {
			selectedEvents.addAll(getEventTemplateByClassCategorySeverityTriple(classCategoryTriple));
		}
		return selectedEvents;
	}

	/**
	 * Example: a triple with category 3, class null and severity 7 selects only rows with category
	 * 3, NULL class and severity 7. A row with class 2 is excluded, which is unlike the loose
	 * class/category lookup.
	 */
	private List<QTemplateCategoryEventTemplate> getEventTemplateByClassCategorySeverityTriple(ClassCategorySeverityTriple classCategoryTriple) {
		//all items in this where are ANDed
		Where<QTemplateCategoryEventTemplate, String> where = queryBuilder().where();
		try {
			//each field must equal that of classCategoryTriple, or be NULL when the triple's value is NULL
			Where<QTemplateCategoryEventTemplate, String> categoryCondition = classCategoryTriple.categoryID == null
					? where.isNull("QTemplateCategoryID")
					: where.eq("QTemplateCategoryID", classCategoryTriple.categoryID);
			Where<QTemplateCategoryEventTemplate, String> classCondition = classCategoryTriple.classID == null
					? where.isNull("QTemplateClassID")
					: where.eq("QTemplateClassID", classCategoryTriple.classID);
			Where<QTemplateCategoryEventTemplate, String> severityCondition = classCategoryTriple.severityID == null
					? where.isNull("SeverityID")
					: where.eq("SeverityID", classCategoryTriple.severityID);
			where.and(categoryCondition, classCondition, severityCondition);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot query QTemplateCategoryEventTemplate entries by ClassCategorySeverityTriple entry", e);
		}
	}

}
