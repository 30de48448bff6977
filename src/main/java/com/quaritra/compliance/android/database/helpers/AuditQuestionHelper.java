/*
 * Gives access to the questions copied into audits. It reads them by audit, by section or by a
 * list of audits, counts the answered ones, deletes them per audit, and saves them with a modified
 * time stamped first. Its column constants COL_ID and COL_AUDIT are package-visible because the
 * hyperlink, lost-time and group-class-category helpers nest AuditQuestion subqueries built from
 * them. Static methods move one question or a list of questions in and out of a DataBundle under
 * separate keys. The instance is a lazily created singleton, and database errors surface as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO helper to the {@link AuditQuestion} class: the audit copies of template questions.
 */
public class AuditQuestionHelper extends CMOBaseDaoImpl<AuditQuestion, String> {
    private static CMOBaseDaoImpl instance;

    private AuditQuestionHelper(ConnectionSource connectionSource, Class<AuditQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls share one instance; if construction throws, instance
     * stays null and the next call retries.
     */
    public static synchronized AuditQuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQuestionHelper(HelperFactory.getHelper().getConnectionSource(), AuditQuestion.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditQuestionHelper) instance;
    }

    /**
     * Other helpers in this package use it as the single selected column of their IN subqueries,
     * so changing it changes those queries too.
     */
    static final String COL_ID = AuditQuestion.COL_ID;
    /**
     * Those subqueries also use it to restrict questions to the given audits.
     */
    static final String COL_AUDIT = AuditQuestion.COL_AUDIT;
    private static final String COLUMN_AUDIT_QSECTION_ID = AuditQuestion.COL_AUDIT_QSECTION;
    private static final String COLUMN_IS_ANSWERED = AuditQuestion.COL_IS_ANSWERED;
    /**
     * The single-question key and the list key differ, so storing one does not reuse the other's
     * key.
     */
    private static final String KEY_OBJECT = "AuditQuestion";
    private static final String KEY_LIST = "AuditQuestions";

    public static void putObjectToBundle(DataBundle bundle, AuditQuestion question) {
        bundle.putObject(KEY_OBJECT, question);
    }

    /**
     * Null when the bundle holds no question.
     */
    public static AuditQuestion getObjectFromBundle(DataBundle bundle) {
        return (AuditQuestion) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<AuditQuestion> questions) {
        bundle.putList(KEY_LIST, questions);
    }

    /**
     * Null when no list has been stored yet.
     */
    public static List<AuditQuestion> getListFromBundle(DataBundle bundle) {
        // Unchecked cast: whatever list was stored under KEY_LIST is returned as
        // List<AuditQuestion> without checking its elements.
        return (List<AuditQuestion>) bundle.getList(KEY_LIST);
    }

    public List<AuditQuestion> select(Audit audit) {
        // Delegates to getByAudit so both forms share one query; a null audit throws
        // NullPointerException here.
        return getByAudit(audit.auditId);
    }

    public List<AuditQuestion> select(AuditQSection section) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_QSECTION_ID, section.auditQSectionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get questions of audit section", e);
        }
    }

    public List<AuditQuestion> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq(COL_AUDIT, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get questions of audit", e);
        }
    }

    public List<AuditQuestion> getForAuditList(List<Audit> audits) {
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            return queryBuilder().where().in(COL_AUDIT, auditIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get questions of audits", e);
        }
    }

    public List<String> extractIds(List<AuditQuestion> questions) {
        // Keeps input order, so ids.get(i) belongs to questions.get(i). The result has the shape
        // that deleteByQuestionIds in the hyperlink and lost-time helpers takes.
        List<String> ids = new ArrayList<>(questions.size());
        for (AuditQuestion question : questions) {
            ids.add(question.auditQuestionId);
        }
        return ids;
    }

    /**
     * Number of the audit's questions flagged answered.
     */
    public int getAnsweredQuestionNumber(Audit audit) {
        try {
            // Counts only this audit's rows whose answered flag is true; countOf's long is
            // narrowed to int.
            return (int) queryBuilder().where()
                    .eq(COL_AUDIT, audit.auditId)
                    .and().eq(COLUMN_IS_ANSWERED, true)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count answered questions of audit", e);
        }
    }

    /**
     * Deletes every question of the audit.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder<AuditQuestion, String> builder = deleteBuilder();
        try {
            builder.where().eq(COL_AUDIT, auditId);
            // Deleting by audit id needs no question ids; an audit with no questions deletes
            // nothing.
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQuestion entries", e);
        }
    }

    /**
     * Stamps the save time on the question, then stores it.
     */
    public void createOrUpdate(AuditQuestion question, Date modifiedDate) {
        // The object is changed in place before saving, so the caller's question keeps the new
        // time.
        question.modifiedDateTime = modifiedDate;
        createOrUpdate(question);
    }
}
