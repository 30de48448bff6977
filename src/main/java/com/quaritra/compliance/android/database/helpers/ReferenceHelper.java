/*
 * Gives one shared DAO for Reference rows. Each row points at a main entity through two columns:
 * MainReferenceTypeCode (the kind of entity) and MainGuidID (its id). Lookups by a single entity,
 * lookups by a list of audit questions, and counts and deletes all filter on both columns. For
 * audit questions the type code is fixed to ReferenceTypeCode.AUDIT_QUESTION. Query failures are
 * rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReferenceHelper extends CMOBaseDaoImpl<Reference, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * Get the helper entity
     *
     * @return the helper entity
     */
    public static synchronized ReferenceHelper getInstance() {
        // Created on first use under the class lock. If construction fails, the field stays null
        // and a later call retries.
        if (instance == null) {
            try {
                instance = new ReferenceHelper(HelperFactory.getHelper().getConnectionSource(), Reference.class);
            } catch (final SQLException e) {
                throw new IllegalStateException("cannot create dao", e);

            }
        }
        return (ReferenceHelper) instance;
    }

    private ReferenceHelper(ConnectionSource connectionSource, Class<Reference> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * where.and(a, b) joins the two eq clauses already added to the same Where into one AND. Both
     * the type code and the GUID must match.
     */
    public List<Reference> getReferencesByMainEntity(final int mainEntityType, final String mainEntityId) {
        final Where<Reference, String> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("MainReferenceTypeCode", mainEntityType),
                    where.eq("MainGuidID", mainEntityId)).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get references");
        }
    }

    public List<Reference> getByAuditQuestionList(final List<AuditQuestion> auditQuestions) {
        // do not perform operation if not needed
        if(auditQuestions == null || auditQuestions.isEmpty()){
            return new ArrayList<Reference>();
        }

        // fill a list with all ids from parameter
        final List<String> auditQuestionIds= new ArrayList<String>();
        // Collects the GUIDs into a list for the IN clause. Each AuditQuestion must be non-null,
        // since its field is read directly.
        for(final AuditQuestion auditQuestion : auditQuestions) {
            auditQuestionIds.add(auditQuestion.auditQuestionId);
        }

        final Where<Reference, String> where = queryBuilder().where();

        try {
            where.and(
                    where.eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId()),
                    where.in("MainGuidID", auditQuestionIds));
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get references", e);
        }

    }

    /**
     * Counts references attached to one audit question. The long from countOf is narrowed to int
     * on return.
     */
    public int countByAuditQuestion(final String auditQuestionId) {
        final Where<Reference, String> where = queryBuilder().where();
        long nbRef;
        try {
            nbRef = where.and(
                    where.eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId()),
                    where.eq("MainGuidID", auditQuestionId)).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count references", e);
        }
        return (int) nbRef;
    }

    /**
     * The type-code condition limits the delete to audit-question references, so rows of other
     * entity types that share a GUID are kept.
     */
    public void deleteByQuestionIds(final List<String> questionIds) {
        final DeleteBuilder<Reference, String> builder = deleteBuilder();
        try {
            builder
                    .where()
                    .in("MainGuidID", questionIds)
                    .and()
                    .eq("MainReferenceTypeCode", ReferenceTypeCode.AUDIT_QUESTION.getId());
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete DefaultAction entries", e);
        }
    }

}
