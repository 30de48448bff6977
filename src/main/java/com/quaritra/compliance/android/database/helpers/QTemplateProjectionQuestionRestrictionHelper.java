/*
 * Gives one shared, lazily created DAO for question restriction rows and looks them up either by
 * template id alone or by template and question id together, while deleteByTemplate drops every
 * row of a template in one DELETE statement. The other methods are reached through getInstance,
 * which takes its connection source from HelperFactory's helper. Each SQLException is rethrown as
 * an unchecked IllegalStateException that keeps the cause, so callers need no checked handling.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQuestionRestriction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link QTemplateProjectionQuestionRestriction} class: the roles that may view or edit a
 * question in a template projection.
 */
public class QTemplateProjectionQuestionRestrictionHelper extends CMOBaseDaoImpl<QTemplateProjectionQuestionRestriction, Integer> {
    /**
     * Held as the base DAO type and cast in getInstance; it remains null until a construction
     * succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private QTemplateProjectionQuestionRestrictionHelper(ConnectionSource connectionSource, Class<QTemplateProjectionQuestionRestriction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized, so only one instance is built even when several threads call first. A failed
     * construction leaves the field null, so a later call retries.
     */
    public static synchronized QTemplateProjectionQuestionRestrictionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateProjectionQuestionRestrictionHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateProjectionQuestionRestriction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QTemplateProjectionQuestionRestrictionHelper) instance;
    }

    private static final String COLUMN_QTEMPLATE_ID = QTemplateProjectionQuestionRestriction.COL_QTEMPLATE;
    private static final String COLUMN_QUESTION_ID = QTemplateProjectionQuestionRestriction.COL_QUESTION;

    /**
     * The template's restrictions on one question; never null.
     */
    public List<QTemplateProjectionQuestionRestriction> getQTemplateProjectionQuestionRestriction(long qTemplateId, long questionId) {
        try {
            // Both the template and the question must match, because the conditions are joined
            // with and(); with no match, the result is an empty list.
            return queryBuilder().where()
                    .eq(COLUMN_QTEMPLATE_ID, qTemplateId)
                    .and().eq(COLUMN_QUESTION_ID, questionId)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateProjectionQuestionRestriction entries", e);
        }
    }

    /**
     * Filters on the template column only, so it returns the restrictions of every question in
     * that template.
     */
    public List<QTemplateProjectionQuestionRestriction> getForTemplate(long qTemplateId) {
        try {
            return queryBuilder().where().eq(COLUMN_QTEMPLATE_ID, qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateProjectionQuestionRestriction entries of template", e);
        }
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateProjectionQuestionRestriction, Integer> builder = deleteBuilder();
        try {
            // The condition has to be on the builder before prepare(), since the prepared
            // statement is built from it; without a where, the delete would cover the whole table.
            builder.where().eq(COLUMN_QTEMPLATE_ID, qTemplateId);
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateProjectionQuestionRestriction entries", e);
        }
    }
}
