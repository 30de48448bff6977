package com.quaritra.compliance.android.database.miners;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.quaritra.compliance.android.sync.Miner;
import com.quaritra.compliance.android.utils.Commons;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A superclass of all the Miners that use only Audit to know which entities
 * they need to mine. This is to prevent code duplication.
 */
abstract public class AuditStructureMiner extends Miner {

    public AuditStructureMiner(JsonSerializer jsonSerializer, DataBundle dataBundle) {
        super(jsonSerializer, dataBundle);
    }

    /**
     * The IN keyword and list come from Commons.createInClause and are appended right after the
     * field name, so that text must carry its own leading space.
     */
    public static String getAuditQuery(String tableName, String idFieldName, Collection<String> auditIdList) {
        // SELECT * FROM <tableName> WHERE <idFieldName> IN <generated_in_clause>
        return SqlQueryHelper.selectAll(tableName) +
                " WHERE " + idFieldName +
                Commons.createInClause(auditIdList);
    }

    /**
     * Get the Audits from the Bundle, using DataBundle shortcut methods.
     * @return The Audits from the bundle
     * @throws NullPointerException Thrown if there are no Audits from the bundle
     */
    public List<Audit> getAudits() {
        // Audits live in the bundle for the whole sync. If they are missing, AuditMiner fills the
        // bundle and the lookup is repeated, so miners of this kind also work when AuditMiner has
        // not run yet.
        List<Audit> audits = AuditHelper.getListFromBundle(bundle);
        if (audits == null) {
            AuditMiner.putAuditsToBundle(bundle);
            audits = AuditHelper.getListFromBundle(bundle);
        }
        // Callers never get null: a bundle still without Audits after AuditMiner ran ends in a
        // NullPointerException.
        if (audits == null) {
            throw new NullPointerException("no Audit map in the bundle");
        }
        return audits;
    }

    /**
     * Gets the AuditQuestions of the given Audits. If there isn't an AuditQuestion list
     * in the bundle already, this queries one and puts it in the bundle for use later.
     * @param audits The Audits whose questions are needed
     * @return The AuditQuestion list from the bundle
     */
    List<AuditQuestion> getAuditQuestions(List<Audit> audits) {
        // The question list is queried only once per bundle. Once it exists, the audits argument
        // is ignored and the cached list is returned.
        if (AuditQuestionHelper.getListFromBundle(bundle) == null) {
            List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance()
                    .getForAuditList(audits);
            AuditQuestionHelper.putListToBundle(bundle, auditQuestions);
        }
        return AuditQuestionHelper.getListFromBundle(bundle);
    }

    /**
     * Gets and returns a list of Actions. The list is queried once per sync,
     * but can be recalled if it had already been set.
     * @param sinceDate The date to query all Actions later than
     * @return A List of Actions from after the date in the param
     * @throws NullPointerException Thrown if there are no Actions in the bundle
     */
    public List<Action> getActions(Date sinceDate) {
        // Cached in the bundle, so sinceDate only takes effect on the first call. Later calls
        // return that list whatever date they pass.
        List<Action> actions = ActionHelper.getListFromBundle(bundle);
        if (actions == null) {
            List<Action> queried = ActionHelper.getInstance().getByAuditListAndYoungerThanDate(getAudits(),
                    sinceDate);
            ActionHelper.putListToBundle(bundle, queried);
            // Read back from the bundle so the caller gets the list stored there.
            actions = ActionHelper.getListFromBundle(bundle);
        }
        if (actions == null) {
            throw new NullPointerException("no Actions in the bundle");
        }
        return actions;
    }
}
