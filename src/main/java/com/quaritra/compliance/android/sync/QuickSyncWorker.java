/*
 * Builds the JSON payload for one sync module and clears a module's local tables before fresh data
 * is stored. For each entity class of the module it writes the entity's table name and then the
 * records that the matching miner produces. The constructor wires one miner per entity class, all
 * sharing one serializer and one DataBundle, and some of them also receive the time of the last
 * successful sync of the given type. writeData only emits name and value pairs, so it must be
 * called while the writer is inside an open JSON object, as SyncRequest.writeTransferObjects
 * arranges.
 */
package com.quaritra.compliance.android.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.DBHelper;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.entities.FindingComments;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.quaritra.compliance.android.database.entities.History;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.miners.ActionAttachmentMiner;
import com.quaritra.compliance.android.database.miners.ActionCustomFieldMiner;
import com.quaritra.compliance.android.database.miners.ActionHistoryCommentMiner;
import com.quaritra.compliance.android.database.miners.ActionHistoryMiner;
import com.quaritra.compliance.android.database.miners.ActionHyperlinkMiner;
import com.quaritra.compliance.android.database.miners.ActionMiner;
import com.quaritra.compliance.android.database.miners.AuditAnswerMiner;
import com.quaritra.compliance.android.database.miners.AuditAttachmentMiner;
import com.quaritra.compliance.android.database.miners.AuditClassCategoryMiner;
import com.quaritra.compliance.android.database.miners.AuditCustomFieldMiner;
import com.quaritra.compliance.android.database.miners.AuditHyperlinkMiner;
import com.quaritra.compliance.android.database.miners.AuditMiner;
import com.quaritra.compliance.android.database.miners.AuditPartyInvolvedMiner;
import com.quaritra.compliance.android.database.miners.AuditQCategoryMiner;
import com.quaritra.compliance.android.database.miners.AuditQSectionMiner;
import com.quaritra.compliance.android.database.miners.AuditQuestionGroupClassCategoryMiner;
import com.quaritra.compliance.android.database.miners.AuditQuestionMiner;
import com.quaritra.compliance.android.database.miners.AuditWorkflowClassCategoryMiner;
import com.quaritra.compliance.android.database.miners.AuditeeAuditeeTypeMiner;
import com.quaritra.compliance.android.database.miners.AuditeeCustomFieldMiner;
import com.quaritra.compliance.android.database.miners.AuditeeHoursWorkedMiner;
import com.quaritra.compliance.android.database.miners.AuditeeMiner;
import com.quaritra.compliance.android.database.miners.FindingAttachmentMiner;
import com.quaritra.compliance.android.database.miners.FindingCommentsMiner;
import com.quaritra.compliance.android.database.miners.FindingConfidentialUserMiner;
import com.quaritra.compliance.android.database.miners.FindingCustomFieldMiner;
import com.quaritra.compliance.android.database.miners.FindingHyperlinkMiner;
import com.quaritra.compliance.android.database.miners.FindingMiner;
import com.quaritra.compliance.android.database.miners.IncidentLossTypeRiskMiner;
import com.quaritra.compliance.android.database.miners.ReferenceMiner;
import com.quaritra.compliance.android.json.JsonSerializer;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Miners are looked up by exact entity class, so a subclass of a mapped entity finds no miner and
 * is written as an empty array.
 */
class QuickSyncWorker implements Worker {

    private static final String TAG = QuickSyncWorker.class.getSimpleName();
    /**
     * Filled once in the constructor and wrapped unmodifiable, so writeData only ever sees the
     * classes registered there.
     */
    private final Map<Class<?>, Miner> miners;

    public QuickSyncWorker(SyncType syncType) {
        DataBundle dataBundle = new DataBundle();
        JsonSerializer serializer = new JsonSerializer(new ValuesInterpreter());
        Map<Class<?>, Miner> mins = new HashMap<>();

        // Read once here, so every miner of this worker that takes a date receives the same value,
        // even if the stored sync time changes while the payload is being written.
        Date quickSyncDate = CmoApplication.getSettings().getLastSuccessSyncTime(syncType);

        // Only some miners get quickSyncDate: audit attachments, actions, findings and all their
        // children, auditees, auditee custom fields and auditee hours worked. The others,
        // including the action children and the auditee types, get only the serializer and the
        // bundle.
        mins.put(Audit.class , new AuditMiner(serializer, dataBundle));
        mins.put(AuditAnswer.class , new AuditAnswerMiner(serializer, dataBundle));
        mins.put(AuditAttachment.class , new AuditAttachmentMiner(serializer, dataBundle, quickSyncDate));
        mins.put(AuditCustomField.class , new AuditCustomFieldMiner(serializer, dataBundle));
        mins.put(AuditPartyInvolved.class , new AuditPartyInvolvedMiner(serializer, dataBundle));
        mins.put(AuditQCategory.class , new AuditQCategoryMiner(serializer, dataBundle));
        mins.put(AuditQSection.class , new AuditQSectionMiner(serializer, dataBundle));
        mins.put(AuditQuestion.class , new AuditQuestionMiner(serializer, dataBundle));
        mins.put(Reference.class , new ReferenceMiner(serializer, dataBundle));
        mins.put(AuditQuestionGroupClassCategory.class , new AuditQuestionGroupClassCategoryMiner(serializer, dataBundle));
        mins.put(AuditHyperlink.class , new AuditHyperlinkMiner(serializer, dataBundle));
        mins.put(AuditClassCategory.class, new AuditClassCategoryMiner(serializer, dataBundle));
        mins.put(AuditWorkflowClassCategory.class, new AuditWorkflowClassCategoryMiner(serializer, dataBundle));
        mins.put(IncidentLossTypeRisk.class, new IncidentLossTypeRiskMiner(serializer, dataBundle));

        mins.put(Action.class, new ActionMiner(serializer, dataBundle, quickSyncDate));

        mins.put(ActionCustomField.class, new ActionCustomFieldMiner(serializer, dataBundle));
        mins.put(ActionAttachment.class, new ActionAttachmentMiner(serializer, dataBundle));

        // The map key, not the miner's name, decides which entity a miner serves: ActionComments
        // records go to ActionHistoryCommentMiner and History records go to ActionHistoryMiner.
        mins.put(ActionComments.class, new ActionHistoryCommentMiner(serializer, dataBundle));
        mins.put(ActionHyperlink.class, new ActionHyperlinkMiner(serializer, dataBundle));
        mins.put(History.class, new ActionHistoryMiner(serializer, dataBundle));

        mins.put(Finding.class, new FindingMiner(serializer, dataBundle, quickSyncDate));
        mins.put(FindingAttachment.class, new FindingAttachmentMiner(serializer, dataBundle, quickSyncDate));
        mins.put(FindingHyperlink.class, new FindingHyperlinkMiner(serializer, dataBundle, quickSyncDate));
        mins.put(FindingCustomField.class, new FindingCustomFieldMiner(serializer, dataBundle, quickSyncDate));
        mins.put(FindingComments.class, new FindingCommentsMiner(serializer, dataBundle, quickSyncDate));
        mins.put(FindingConfidentialUser.class, new FindingConfidentialUserMiner(serializer, dataBundle, quickSyncDate));

        mins.put(Auditee.class, new AuditeeMiner(serializer, dataBundle, quickSyncDate));
        mins.put(AuditeeCustomField.class, new AuditeeCustomFieldMiner(serializer, dataBundle, quickSyncDate));
        mins.put(AuditeeAuditeeType.class, new AuditeeAuditeeTypeMiner(serializer, dataBundle));
        mins.put(AuditeeHoursWorked.class, new AuditeeHoursWorkedMiner(serializer, dataBundle, quickSyncDate));

        miners = Collections.unmodifiableMap(mins);
    }

    private static void writeEntityName(JsonWriter writer, Class<?> entityClass) throws IOException {
        try {
            writer.name(entityClass.getAnnotation(DatabaseTable.class).tableName());
        } catch (NullPointerException e) {
            throw new NullPointerException(entityClass.getSimpleName() + " class doesn't have a database table name");
        }
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule module) throws Exception {
        // Properties appear in the JSON in the order that module.entities() returns, and the same
        // module is passed to every miner.
        for (Class<?> entityClass : module.entities()) {
            Miner miner = miners.get(entityClass);
            // A class with no registered miner still gets its property, written as an empty array
            // such as "tablename": [], so every entity of the module appears in the payload and
            // the log line only records the gap.
            if (miner == null) {
                Timber.i("no miner for class %s", entityClass.getSimpleName());
                writeEntityName(writer, entityClass);
                writer.beginArray();
                writer.endArray();
            } else {
                // The name is written before the miner runs, so the miner must write exactly one
                // JSON value after it, or JsonWriter rejects the next name or the closing of the
                // object.
                writeEntityName(writer, entityClass);
                miner.writeData(writer, module);
            }
        }
    }

    // Clean all module table records
    @Override
    public void clean(SyncModule module) {
        // Modules synced per object are rejected before anything is touched, so neither business
        // rules nor tables are cleared for them.
        if (module.isPerObjectSync()) {
            throw new IllegalStateException("don't clean this per-object-syncable module with this old code");
        }
        switch (module) {
            case DICTIONARY:
                CmoApplication.getInstance().forgetBusinessRules();

                cleanModule(module);
                break;
            case AUDITEE:
                cleanModule(module);
                break;
            case SETTINGS:
                cleanModule(module);
                break;
            // Any other module clears no tables here, yet it still reaches the connection-closed
            // notification below.
            default:
                break;
        }

        // Runs on every path that does not throw, including modules that cleared nothing. It is
        // skipped when cleanModule throws.
        HelperFactory.getHelper().onDbConnectionClosed();
    }

    /**
     * Empties each table of the module in module.entities() order through the helper's connection
     * source. The first SQLException stops the loop, which leaves earlier tables empty and later
     * ones untouched, and it is rethrown unchecked with the module name.
     */
    private void cleanModule(SyncModule module) {
        final DBHelper helper = HelperFactory.getHelper();
        try {
            for (Class<?> entityClass : module.entities()) {
                TableUtils.clearTable(helper.getConnectionSource(), entityClass);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot clear " + module.toString() + " module", e);
        }
    }

}
