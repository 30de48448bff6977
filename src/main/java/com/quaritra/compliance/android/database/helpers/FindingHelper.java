/*
 * Serves the findings table: it counts and lists findings by audit question, audit, non-compliance
 * and modification date, and builds the filtered findings list with risk scores filled in.
 * getFindings chains optional conditions onto one where clause, taking group subtrees from
 * GroupHelper and auditee-type membership from an AuditeeAuditeeType subquery. It then passes each
 * result through fillRiskScores against the shared RiskMatrix. Attachment counts combine
 * FindingAttachmentHelper and FindingHyperlinkHelper. Static bundle methods store the selected
 * finding, the finding list and a list of finding ids under three separate keys, and one lazily
 * created instance serves all callers.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.structures.RiskMatrix;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO helper to the {@link Finding} class (table Findings).
 */
public class FindingHelper extends CMOBaseDaoImpl<Finding, String> {
    /**
     * Typed as the base DAO, so getInstance casts it back; it stays null until the first
     * successful construction.
     */
    private static CMOBaseDaoImpl instance;

    private FindingHelper(ConnectionSource connectionSource, Class<Finding> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; construction failures
     * become IllegalStateException and leave the field null for a retry.
     */
    public static synchronized FindingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingHelper(HelperFactory.getHelper().getConnectionSource(), Finding.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingHelper) instance;
    }

    /**
     * Three distinct keys let the single finding, the finding list and the id list sit in the same
     * bundle without overwriting each other.
     */
    private static final String KEY_OBJECT = "Finding";
    private static final String KEY_LIST = "Findings";
    private static final String KEY_ID_LIST = "FindingIds";

    /**
     * Sentinel values meaning no auditee or no group restriction in getFindings; they are only
     * compared, never put into a query.
     */
    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    private static final long ALL_GROUPS_ID = -2L;

    private static final String COLUMN_FINDING_ID = Finding.COL_ID;
    private static final String COLUMN_AUDIT_QUESTION_ID = Finding.COL_AUDIT_QUESTION;
    private static final String COLUMN_NON_COMPLIANCE_ID = Finding.COL_NON_COMPLIANCE;
    private static final String COLUMN_GROUP_ID = Finding.COL_GROUP;
    private static final String COLUMN_AUDITEE_ID = Finding.COL_AUDITEE;
    private static final String COLUMN_FINDING_DATE = Finding.COL_FINDING_DATE;
    private static final String COLUMN_MODIFIED_DATE_TIME = Finding.COL_MODIFIED_DATE_TIME;
    private static final String COLUMN_IS_DELETED = Finding.COL_IS_DELETED;
    private static final String AUDITEE_TYPE_COLUMN_AUDITEE_ID = AuditeeAuditeeType.COL_AUDITEE;
    private static final String AUDITEE_TYPE_COLUMN_TYPE_ID = AuditeeAuditeeType.COL_AUDITEE_TYPE;

    public static void putObjectToBundle(DataBundle bundle, Finding finding) {
        bundle.putObject(KEY_OBJECT, finding);
    }

    /**
     * Null when the bundle holds no finding.
     */
    public static Finding getObjectFromBundle(DataBundle bundle) {
        return (Finding) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<Finding> findings) {
        bundle.putList(KEY_LIST, findings);
    }

    /**
     * Null when no list has been stored yet.
     */
    public static List<Finding> getListFromBundle(DataBundle bundle) {
        // Unchecked cast: the bundle hands back whatever list was stored under the key.
        return (List<Finding>) bundle.getList(KEY_LIST);
    }

    /**
     * The ids of the mined findings, kept apart from the entity list.
     */
    public static void putIdListToBundle(DataBundle bundle, List<String> findingIds) {
        bundle.putList(KEY_ID_LIST, findingIds);
    }

    public static List<String> getIdListFromBundle(DataBundle bundle) {
        return (List<String>) bundle.getList(KEY_ID_LIST);
    }

    /**
     * Counts the question's findings that are not flagged deleted.
     */
    public long count(AuditQuestion question) {
        try {
            // Both conditions must hold, so a finding flagged deleted never adds to the count.
            return queryBuilder().where()
                    .eq(COLUMN_AUDIT_QUESTION_ID, question.auditQuestionId)
                    .and().eq(COLUMN_IS_DELETED, false)
                    .countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot count findings of audit question", e);
        }
    }

    /**
     * Non-deleted attachments plus non-deleted hyperlinks of the finding.
     */
    public int countAttachments(Finding finding) {
        // The attachment count comes back as a long and is narrowed to int before the hyperlink
        // count is added.
        long attachments = FindingAttachmentHelper.getInstance().countByFindingId(finding.findingId);
        int hyperlinks = FindingHyperlinkHelper.getInstance().countByFindingId(finding.findingId);
        return (int) attachments + hyperlinks;
    }

    /**
     * There is no deleted-flag condition here, so findings flagged deleted are included, unlike in
     * count.
     */
    public List<Finding> select(AuditQuestion question) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_QUESTION_ID, question.auditQuestionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings of audit question", e);
        }
    }

    /**
     * Findings of the given audits' questions.
     */
    public List<Finding> select(List<Audit> audits) {
        // The audit ids feed a subquery that selects the ids of those audits' questions. The
        // findings query matches its question column against that subquery, so the whole lookup
        // runs as one SQL statement.
        List<String> auditIds = new ArrayList<>();
        for (Audit audit : audits) {
            auditIds.add(audit.auditId);
        }
        try {
            QueryBuilder<AuditQuestion, String> questions = AuditQuestionHelper.getInstance().queryBuilder();
            questions.selectColumns(AuditQuestionHelper.COL_ID).where().in(AuditQuestionHelper.COL_AUDIT, auditIds);
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, questions).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings of audits", e);
        }
    }

    public List<Finding> selectByQuestionList(List<AuditQuestion> questions) {
        // Same match as the audit version, but on question ids collected in memory instead of
        // through a subquery.
        List<String> ids = new ArrayList<>();
        for (AuditQuestion question : questions) {
            ids.add(question.auditQuestionId);
        }
        try {
            return queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings of audit questions", e);
        }
    }

    public List<Finding> getFindingByNCId(long nonComplianceId) {
        try {
            return queryBuilder().where().eq(COLUMN_NON_COMPLIANCE_ID, nonComplianceId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings by non-compliance", e);
        }
    }

    /**
     * Findings changed after the date; a null date means all findings.
     */
    public List<Finding> getModifiedAfter(Date date) {
        if (date == null) {
            return queryForAll();
        }
        try {
            // gt is strict: a finding whose modified time equals the date is not returned.
            return queryBuilder().where().gt(COLUMN_MODIFIED_DATE_TIME, date).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings modified after date", e);
        }
    }

    /**
     * FindingID to ModifiedDateTime of every stored finding, in a mutable map.
     */
    public Map<String, Date> getAllFindingsModifiedDateTime() {
        Map<String, Date> result = new HashMap<>();
        try {
            // Only the id and modified-time columns are loaded, so the other fields of these
            // Finding objects keep their defaults.
            List<Finding> findings = queryBuilder().selectColumns(COLUMN_FINDING_ID, COLUMN_MODIFIED_DATE_TIME).query();
            for (Finding finding : findings) {
                result.put(finding.findingId, finding.modifiedDateTime);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings modified date/time", e);
        }
        return result;
    }

    /**
     * The findings list filter: the group with its whole subtree in groupTree (-2 = all groups),
     * the auditee (the all-auditees id = any), the auditee type (-1 / -2 = any), the finding date
     * range (a null bound is open), without the excluded ids and the findings flagged deleted.
     * The risk scores and colours the list shows are filled in.
     */
    public List<Finding> getFindings(BushTree groupTree, long groupId, String auditeeId, long auditeeTypeId,
                                     Date from, Date to, List<String> excludedFindingIds) {
        List<Finding> findings;
        try {
            // The first condition, IsDeleted = false, is always present, so each optional
            // condition can be joined with and() without checking whether one came before.
            Where<Finding, String> where = queryBuilder().where();
            where.eq(COLUMN_IS_DELETED, false);
            // For example, groupId -2, the all-auditees id, type -1, null dates and no exclusions
            // leave only the IsDeleted condition, giving every non-deleted finding.
            if (groupId != ALL_GROUPS_ID) {
                where.and().in(COLUMN_GROUP_ID, GroupHelper.getGroupWithSubgroups(groupTree, groupId));
            }
            if (!ALL_AUDITEES_ID.equals(auditeeId)) {
                where.and().eq(COLUMN_AUDITEE_ID, auditeeId);
            }
            if (auditeeTypeId != -1L && auditeeTypeId != -2L) {
                // The subquery selects the auditee ids that carry the type, and the finding's
                // auditee column must be among them.
                QueryBuilder<AuditeeAuditeeType, Integer> auditeesOfType = AuditeeAuditeeTypeHelper.getInstance().queryBuilder();
                auditeesOfType.selectColumns(AUDITEE_TYPE_COLUMN_AUDITEE_ID)
                        .where().eq(AUDITEE_TYPE_COLUMN_TYPE_ID, auditeeTypeId);
                where.and().in(COLUMN_AUDITEE_ID, auditeesOfType);
            }
            // Both bounds are inclusive: ge for from and le for to.
            if (from != null) {
                where.and().ge(COLUMN_FINDING_DATE, from);
            }
            if (to != null) {
                where.and().le(COLUMN_FINDING_DATE, to);
            }
            // Skipped for null or empty, so notIn is never given an empty list.
            if (excludedFindingIds != null && !excludedFindingIds.isEmpty()) {
                where.and().notIn(COLUMN_FINDING_ID, excludedFindingIds);
            }
            findings = where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get findings", e);
        }
        // Scores are set on each loaded finding after the query, from the risk matrix.
        for (Finding finding : findings) {
            fillRiskScores(finding);
        }
        return findings;
    }

    /**
     * Sets the intrinsic, residual and target risk scores and colours from the risk matrix; a
     * score stays null while its codes are unset (-1).
     */
    private static void fillRiskScores(Finding finding) {
        RiskMatrix matrix = RiskMatrix.getInstance();
        RiskMatrix.CellInfo cell;
        // The intrinsic score needs both codes set; when the matrix has no cell for the pair, the
        // score and colour are left untouched.
        if (finding.getConsequenceCode() != -1L && finding.getLikelihoodCode() != -1L) {
            cell = matrix.getCellForCodes(finding.getConsequenceCode(), finding.getLikelihoodCode(), false);
            if (cell != null) {
                finding.simpleRiskScore = cell.riskScore.score;
                finding.simpleRiskColor = cell.riskLevel.riskLevelColor;
            }
        }
        // The residual pair follows the same rule using the RR codes.
        if (finding.getRRConsequenceCode() != -1L && finding.getRRLikelihoodCode() != -1L) {
            cell = matrix.getCellForCodes(finding.getRRConsequenceCode(), finding.getRRLikelihoodCode(), false);
            if (cell != null) {
                finding.rrRiskScore = cell.riskScore.score;
                finding.rrRiskColor = cell.riskLevel.riskLevelColor;
            }
        }
        // The target codes are checked for null before the comparison with -1, because that
        // comparison unboxes them and would throw on null.
        if (finding.getTargetConsequenceCode() != null && finding.getTargetLikelihoodCode() != null
                && finding.getTargetConsequenceCode() != -1 && finding.getTargetLikelihoodCode() != -1) {
            cell = matrix.getCellForCodes(finding.getTargetConsequenceCode(), finding.getTargetLikelihoodCode(), false);
            if (cell != null) {
                finding.targetRiskScore = cell.riskScore.score;
                finding.targetRiskColor = cell.riskLevel.riskLevelColor;
            }
        }
    }

}
