/*
 * Gives one shared, lazily created DAO for section restriction rows and looks them up either by
 * template id alone or by template and section id together, while deleteByTemplate drops every row
 * of a template in one DELETE statement. The other methods are reached through getInstance, which
 * needs HelperFactory's helper to supply the connection source. Each SQLException is rethrown as
 * an unchecked IllegalStateException with the cause attached, so callers handle no checked
 * exceptions.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link QTemplateProjectionQSectionRestriction} class: the roles that may view or edit a
 * section in a template projection.
 */
public class QTemplateProjectionQSectionRestrictionHelper extends CMOBaseDaoImpl<QTemplateProjectionQSectionRestriction, Integer> {
    /**
     * Typed as the base DAO class and cast back in getInstance; it stays null until a construction
     * succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private QTemplateProjectionQSectionRestrictionHelper(ConnectionSource connectionSource, Class<QTemplateProjectionQSectionRestriction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized, so threads racing on the first call build just one instance. If the
     * constructor throws, the field is left null and the next call tries again.
     */
    public static synchronized QTemplateProjectionQSectionRestrictionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateProjectionQSectionRestrictionHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateProjectionQSectionRestriction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QTemplateProjectionQSectionRestrictionHelper) instance;
    }

    private static final String COLUMN_QTEMPLATE_ID = QTemplateProjectionQSectionRestriction.COL_QTEMPLATE;
    private static final String COLUMN_QSECTION_ID = QTemplateProjectionQSectionRestriction.COL_QSECTION;

    /**
     * The template's restrictions on one section; never null.
     */
    public List<QTemplateProjectionQSectionRestriction> getQTemplateProjectionQSectionRestriction(long qTemplateId, long qSectionId) {
        try {
            // The two conditions are joined with and(), so a row must match both the template and
            // the section; when nothing matches, ORMLite returns an empty list.
            return queryBuilder().where()
                    .eq(COLUMN_QTEMPLATE_ID, qTemplateId)
                    .and().eq(COLUMN_QSECTION_ID, qSectionId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateProjectionQSectionRestriction entries", e);
        }
    }

    public List<QTemplateProjectionQSectionRestriction> getForTemplate(long qTemplateId) {
        try {
            return queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateProjectionQSectionRestriction entries of template", e);
        }
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateProjectionQSectionRestriction, Integer> builder = deleteBuilder();
        try {
            // The where must be set before prepare(), because the prepared delete is built from
            // the builder as it stands at that moment; a delete builder with no where covers every
            // row of the table.
            builder.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjectionQSectionRestriction entries", e);
        }
    }
}
