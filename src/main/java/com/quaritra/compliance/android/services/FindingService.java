/*
 * Static helpers for audit findings. They delete findings with a rule that depends on sync time,
 * open the finding screen for an audit question, keep an answer's default findings in step with
 * that answer, and reconcile local findings with a server list. showFindings either launches
 * FindingActivity for a new finding or shows a picker dialog built on the nested list adapter.
 * setAnswerDefaultFinding sends every removal through deleteFinding.
 * filterToUpdateAndCleanStructures deletes outdated or vanished findings with their child rows
 * through deleteFindingStructure, then returns request objects for the ids to fetch from the
 * server.
 */
package com.quaritra.compliance.android.services;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.helpers.AnswerDefaultFindingHelper;
import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.android.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.android.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.mappers.FindingMap;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.findingModule.FindingItemRequest;
import com.quaritra.compliance.android.dto.findingModule.FindingShortModel;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.android.sync.SyncType;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindingService {
    /**
     * Only static members are used, so instances are never created.
     */
    private FindingService() {
    }

    /**
     * Compares the finding's creation time with the last successful QUICK sync. Example: last sync
     * 10:00 and created 10:05, so the row is deleted from the database. Created 09:50 instead, so
     * the row is kept with isDeleted set, modifiedDateTime stamped now and questionId cleared,
     * then updated.
     */
    public static void deleteFinding(Finding finding) {
        ApplicationSettings settings = CmoApplication.getSettings();
        FindingHelper findingHelper = FindingHelper.getInstance();
        Date lastSyncTime = settings.getLastSuccessSyncTime(SyncType.QUICK);
        // Findings not yet synced are removed outright; synced ones are only marked as deleted
        if (finding.createdDateTime.after(lastSyncTime))
            findingHelper.delete(finding);
        else {
            finding.isDeleted = true;
            finding.modifiedDateTime = new Date();
            finding.questionId = null;
            findingHelper.update(finding);
        }
    }

    /**
     * Loads the question's findings and branches on whether there are any. The target builder
     * carries the audit, group, auditee and unique template ids. Only the picker path for existing
     * findings uses it; the new-finding path builds its own intent from the question alone.
     */
    public static void showFindings(final AuditQuestion auditQuestion,
                                    AuditBundle bundle, final Context context) {
        FindingHelper findingHelper = FindingHelper.getInstance();

        final List<Finding> findings = findingHelper.select(auditQuestion);
        final FindingActivity.Builder target = new FindingActivity.Builder();
        target.setAuditId(bundle.getAudit().auditId)
                .setGroupId(bundle.getAudit().groupId)
                .setAuditeeId(bundle.getAudit().auditeeId);
        final long qTemplateId = bundle.getAudit().qTemplateId;
        // The template is looked up by the audit's numeric qTemplateId only to copy its
        // uniqueTemplateId onto the target.
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(
                qTemplateId);
        target.setAuditUniqueQTemplateId(qTemplate.uniqueTemplateId);

        if (findings.isEmpty())
            onNewFindingClicked(auditQuestion, context);
        else
            showFindingsDialog(target, context, findings, auditQuestion);
    }

    /**
     * Sets the shared static EditFindingFragment.isNew to true before launching. The intent is
     * keyed by the question's audit question, question and audit ids, and no finding id is set.
     */
    private static void onNewFindingClicked(AuditQuestion auditQuestion, Context context) {
        EditFindingFragment.isNew = true;
        context.startActivity(new FindingActivity.Builder()
                .setAuditQuestionId(auditQuestion.auditQuestionId)
                .setQuestionId(auditQuestion.questionId)
                .setAuditId(auditQuestion.auditId)
                .buildIntent(context));
    }

    private static void showFindingsDialog(final FindingActivity.Builder target, final Context context,
                                           final List<Finding> findings, final AuditQuestion auditQuestion) {
        CustomNameFormatter customNameFormatter = new CustomNameFormatter(context.getResources());
        // The title comes from the custom finding name, the rows come from the adapter, Cancel
        // only dismisses, and the New button takes the same path as an empty finding list.
        new AlertDialog.Builder(context)
                .setTitle(
                        customNameFormatter.format(R.string.performAuditScreenPickAction, CustomNames.FINDING))
                .setAdapter(
                        new FindingsListAdapter(context, findings),
                        (dialog, which) -> {
                            // Opening an existing finding needs the logged-in user's
                            // AllowViewFinding permission. Without it, only a short toast is shown
                            // and nothing is launched.
                            if (CmoApplication.getInstance().getLoggedInUser().isAllowTo(
                                    "AllowViewFinding")) {
                                EditFindingFragment.isNew = false;
                                // which is the tapped row index. It indexes findings directly
                                // because the adapter shows this same list in the same order.
                                final Finding chosenFinding = Iterables.get(findings,
                                        which);
                                // Adds the finding, audit question and question ids to the target,
                                // which already holds the audit, group, auditee and unique
                                // template ids.
                                FindingActivity.Builder chosenTarget = target.setFindingId(chosenFinding.findingId)
                                        .setAuditQuestionId(
                                                chosenFinding.auditQuestionId)
                                        .setQuestionId(chosenFinding.questionId);
                                context.startActivity(chosenTarget.buildIntent(context));
                            } else {
                                String findingViewNotAvailableMessage = context.getString(
                                        R.string.cannotViewFinding, CustomNames.FINDING.toString());

                                Toast.makeText(context, findingViewNotAvailableMessage,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(
                        R.string.commonNew,
                        (dialog, which) -> {
                            onNewFindingClicked(auditQuestion, context);

                        }).show();
    }

    /**
     * Looks up the default findings configured for answerId. Example: the answer lists two default
     * findings, so every stored finding tied to either of their ids is deleted. Then, only when
     * oldLeadingAnswer is true, two new findings are created from those defaults for this question
     * and audit.
     */
    public static void setAnswerDefaultFinding(boolean oldLeadingAnswer, AuditQuestion auditQuestion, long answerId, Audit audit) {
        FindingHelper findingHelper = FindingHelper.getInstance();
        AnswerDefaultFindingHelper answerDefaultFindingHelper = AnswerDefaultFindingHelper.getInstance();
        List<AnswerDefaultFinding> answerDefaultFindings = answerDefaultFindingHelper.getDefaultFindingByAnswerId(answerId);

        // A null or empty list means nothing happens, not even removal.
        boolean isNonCompAvailable = answerDefaultFindings != null && !answerDefaultFindings.isEmpty();

        if (isNonCompAvailable) {
            removeDefaultFindings(findingHelper, answerDefaultFindings);

            if (oldLeadingAnswer) {
                setDefaultFindings(findingHelper, auditQuestion, answerDefaultFindings, audit);
            }
        }
    }

    /**
     * Creates one finding per default entry. Each is mapped from the question, the audit and the
     * NonCompliance row looked up by defaultFindingId.
     */
    private static void setDefaultFindings(FindingHelper findingHelper,
                                           AuditQuestion auditQuestion,
                                           List<AnswerDefaultFinding> answerDefaultFindings,
                                           Audit audit) {
        for (AnswerDefaultFinding answerDefaultFinding : answerDefaultFindings) {
            NonCompliance nonCompliance = NonComplianceHelper.getInstance().queryForId(answerDefaultFinding.defaultFindingId);
            findingHelper.create(FindingMap.map(auditQuestion, nonCompliance, audit));
        }
    }

    /**
     * Each stored finding whose NC id matches a default finding id goes through deleteFinding.
     * Findings created after the last sync are removed, and older ones are only flagged.
     */
    private static void removeDefaultFindings(FindingHelper findingHelper, List<AnswerDefaultFinding> answerDefaultFindings) {
        for (AnswerDefaultFinding answerDefaultFinding : answerDefaultFindings) {
            List<Finding> findingsByNCId = findingHelper.getFindingByNCId(answerDefaultFinding.defaultFindingId);
            for (Finding finding : findingsByNCId) {
                deleteFinding(finding);
            }
        }
    }

    /**
     * Compares the server's short models with the local modification times. Example: server 10:05
     * and local 10:00, so the local structure is deleted and the id is requested. Local 10:05 or
     * later means nothing changes. An id unknown locally is requested. The result holds one
     * request per id in syncMap.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) {

        Map<String, Date> syncMap = new HashMap<>();
        FindingHelper findingHelper = FindingHelper.getInstance();
        Map<String, Date> localFindingMap = findingHelper.getAllFindingsModifiedDateTime();
        // keySet is a view, so each removal below also drops the entry from localFindingMap. After
        // the loop, it holds only the local ids that the server did not list.
        Set<String> localIdsToDelete = localFindingMap.keySet();
        for (BaseShortModel item : items) {
            // Each item must be a FindingShortModel; any other subtype throws ClassCastException
            // here.
            FindingShortModel findingShortModel = (FindingShortModel) item;
            Date local = localFindingMap.get(findingShortModel.findingId);
            if (local == null) {
                syncMap.put(findingShortModel.findingId, findingShortModel.modifiedDateTime);
            } else if (local.getTime() < findingShortModel.modifiedDateTime.getTime()) {
                deleteFindingStructure(findingShortModel.findingId);
                syncMap.put(findingShortModel.findingId, findingShortModel.modifiedDateTime);
            }
            localIdsToDelete.remove(findingShortModel.findingId);
        }

        // Local findings no longer present on the server
        for (String idToDelete : localIdsToDelete) {
            deleteFindingStructure(idToDelete);
        }

        // Array order follows HashMap iteration and is unspecified.
        BaseItemRequest[] qTemplateItems = new BaseItemRequest[syncMap.size()];

        int i = 0;
        for (String id : syncMap.keySet()) {
            qTemplateItems[i] = new FindingItemRequest(id);
            i++;
        }

        return qTemplateItems;
    }

    /**
     * Child rows (confidential users, attachments, comments, hyperlinks, custom fields) are
     * deleted before the finding row, all inside one callBatchTasks call. A SQLException surfaces
     * as an unchecked IllegalStateException.
     */
    private static void deleteFindingStructure(String findingId) {

        try {
            FindingHelper findingHelper = FindingHelper.getInstance();
            findingHelper.callBatchTasks(() -> {
                FindingConfidentialUserHelper.getInstance().deleteByFinding(findingId);
                FindingAttachmentHelper.getInstance().deleteByFinding(findingId);
                FindingCommentsHelper.getInstance().deleteByFinding(findingId);
                FindingHyperlinkHelper.getInstance().deleteByFinding(findingId);
                FindingCustomFieldHelper.getInstance().deleteByFinding(findingId);
                FindingHelper.getInstance().deleteById(findingId);
                return null;
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Shows each finding's text in a single-line built-in row, with each position mapping straight
     * into the list.
     */
    private static class FindingsListAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<Finding> findings;

        private Finding getItemAtPosition(int position) {
            return Iterables.get(findings, position);
        }

        private FindingsListAdapter(Context context, List<Finding> findings) {
            inflater = LayoutInflater.from(context);
            this.findings = findings;
        }

        @Override
        public int getCount() {
            return findings.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAtPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is derived from the hash of findingId, not from a database key.
            return Objects.hashCode(getItemAtPosition(position).findingId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is passed, otherwise inflates simple_list_item_1. That
            // layout's root is a TextView, so the cast holds.
            TextView view = (TextView) (convertView == null ? inflater.inflate(
                    android.R.layout.simple_list_item_1, parent, false) : convertView);
            view.setText(getItemAtPosition(position).findingText);
            return view;
        }
    }
}
