/*
 * Holds one lazily created ORM data access object for QSection rows, with DataBundle helpers for
 * one section or a list and queries keyed by template or section id. Sections belong to a template
 * through the QTemplateID column, which both getByQtemplate and deleteByTemplate filter on.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QSectionHelper extends CMOBaseDaoImpl<QSection,Long> {
	private static final String COLUMN_QTEMPLATE_ID = "QTemplateID";
	
	private static CMOBaseDaoImpl instance=null;
	
	static public synchronized QSectionHelper getInstance(){
		try {
			if (instance==null)
				instance=new QSectionHelper(HelperFactory.getHelper().getConnectionSource(), QSection.class);
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao",e);
		}
		// Created on first call under the class lock; a failed construction leaves instance null,
		// so the next call tries again.
		return (QSectionHelper)instance;
	}
	
	private QSectionHelper(ConnectionSource connectionSource, Class<QSection> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The object and list helpers share the key "QSection"; each getter reads back what its
	 * matching putter stored and casts it without a check.
	 */
	public static void putObjectToBundle(DataBundle dataBundle, QSection qSection) {
		dataBundle.putObject("QSection",qSection);		
	}

	public static QSection getObjectFromBundle(DataBundle dataBundle) {
		return (QSection) dataBundle.getObject("QSection");
	}

	public static void putListToBundle(DataBundle dataBundle, List<QSection> list) {
		dataBundle.putList("QSection", list);
	}

	public static List<QSection> getListFromBundle(DataBundle dataBundle) {
		return (List<QSection>) dataBundle.getList("QSection");
	}

	/**
	 * Returns every section whose QTemplateID equals the id, in database order, or an empty list
	 * when none match.
	 */
	public List<QSection> getByQtemplate(long templateId) {
		try {
			QueryBuilder<QSection, Long> builder = queryBuilder();
			Where<QSection, Long> where = builder.where();
			where.eq(COLUMN_QTEMPLATE_ID, templateId);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get qSections",e);
		}
	}

	public void deleteByTemplate(long qTemplate) {
		DeleteBuilder<QSection, Long> deleteBuilder = deleteBuilder();
		
		try {
			// A single DELETE removes all sections of the template; rows in other tables that
			// refer to those sections are not touched by this method.
			deleteBuilder.where().eq(COLUMN_QTEMPLATE_ID, qTemplate);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete QSection entries",e);
		}
	}

	/**
	 * Returns the whole QSection whose QSectionID equals the argument, taking the first match, or
	 * null when no row matches.
	 */
	public QSection getLossTypeId(long qSectionId) {
		QSection section=null;

		try {
			QueryBuilder<QSection, Long> builder = queryBuilder();
			Where<QSection, Long> where = builder.where();
			where.eq("QSectionID", qSectionId);
			section = (QSection) where.queryForFirst();
		} catch (SQLException e) {
			// Failures surface as IllegalStateException, so a null result means only that no row
			// matched.
			throw new IllegalStateException("cannot get qSections",e);
		}
		return section;
	}
}
