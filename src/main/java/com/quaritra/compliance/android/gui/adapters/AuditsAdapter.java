/*
 * Feeds an expandable list in which each group is a QTemplate and each child is one of the Audit
 * records mapped to that template. updateAudits replaces the whole map, rebuilds the sorted group
 * list from its keys and sorts each audit list in place, so group and child positions index the
 * latest sorted data. Each child row is bound on the UI thread with name, date, auditee and a
 * status colour. A background task on the shared executor then computes the completion percentage
 * and writes it only if the row still shows the same audit. The row's overflow menu toggles the
 * audit's sync status, or asks for confirmation and then deletes its structure in the background.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.formatters.AuditFormatter;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.gui.utils.HomeScreenItem;
import com.quaritra.compliance.android.services.AuditStructureService;
import com.quaritra.compliance.android.utils.NameComparator;
import com.google.common.base.Objects;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditsAdapter extends BaseExpandableListAdapter {

    /**
     * Shared background executor from the application; it runs both the per-row completion tasks
     * and audit deletions.
     */
    private final ListeningExecutorService executor = CmoApplication.getInstance().getBackgroundExecutor();

    private final LayoutInflater inflater;
    private final Activity activity;
    /**
     * Templates mapped to their audits; replaced as a whole by updateAudits and not null after
     * construction.
     */
    private Map<QTemplate, List<Audit>> audits;
    /**
     * Keys of audits sorted by NameComparator; a group position is an index into this list, so it
     * is rebuilt whenever audits changes.
     */
    private List<QTemplate> qTemplates;

    public AuditsAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Starts with an empty map so getGroupCount returns 0 before the first real update.
        updateAudits(new HashMap<>());
    }

    @Override
    public int getGroupCount() {
        return qTemplates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Goes through the sorted key list into the map; the key is always present because
        // qTemplates is built from the same map's keys.
        return audits.get(qTemplates.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupAtPosition(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildAtPosition(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroupAtPosition(groupPosition).qTemplateId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the hash of the audit id rather than the position.
        return Objects.hashCode(getChildAtPosition(groupPosition, childPosition).auditId);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = ExpandableListViewCommons.createGroupView(activity, inflater, convertView, parent);
        QTemplate group = getGroupAtPosition(groupPosition);
        view.setText(group.qTemplateName);

        // Template colours are applied only when the company flag is non-null and true; otherwise
        // no colouring is set here.
        Boolean scheduleColors = CmoApplication.getInstance().getCompany().scheduleColors;
        if( scheduleColors != null && scheduleColors ) {
            // The colour code becomes hex text for Color.parseColor, e.g. 0xFF336699 gives
            // "ff336699", parsed as "#ff336699" in AARRGGBB order.
            view.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(group.templateColorCode)));
            if (group.useWhiteFontColor) {
                view.setTextColor(Color.WHITE);
            } else {
                view.setTextColor(Color.BLACK);
            }
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Audit audit = getChildAtPosition(groupPosition, childPosition);
        // A new holder is built on every call, looking up the views again on the recycled row or
        // on a freshly inflated one.
        ViewHolder holder = new ViewHolder(convertView, parent);

        holder.auditName.setText(audit.auditName);

        // The shown date is the first non-null of auditDate, startAuditDate and startDate.
        Date auditDate = audit.auditDate;
        if(auditDate == null) {
            auditDate = audit.startAuditDate;
        }
        if(auditDate == null) {
            auditDate = audit.startDate;
        }
        // If all three dates are null, the date text is cleared.
        if(auditDate != null) {
            holder.auditDate.setText(DateTimeFormatter.getDateMediumFormatInUserTZ().format(auditDate));
        } else {
            holder.auditDate.setText("");
        }
        if(holder.auditeeName != null) {
            holder.auditeeName.setText(formatAuditeeName(audit));
        }
        // Completed takes precedence over overdue; an overdue audit whose shown date is today
        // stays pending, and an audit with no date can never be coloured overdue.
        if(audit.isCompleted()) {
            fillWithColor(holder, R.color.audit_completed);
        } else if (auditDate != null && audit.isOverdue(new Date()) && !DateUtils.isToday(auditDate.getTime())) {
            fillWithColor(holder, R.color.audit_overdue);
        } else {
            fillWithColor(holder, R.color.audit_pending);
        }

        // Tags the row with the audit it now shows; onPostExecute compares this tag by reference
        // so a recycled row does not get a stale percentage.
        holder.root.setTag(R.id.auditComplete, audit);
        new AsyncTask<Audit, Void, String>(){
            @Override
            protected void onPreExecute() {
                // The spinner replaces the percentage text until the background result arrives.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.auditComplete.setVisibility(View.GONE);
            }

            @Override
            protected String doInBackground(Audit... audits) {
                Audit audit = audits[0];
                AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();
                // Both counts are read off the UI thread: total questions for the audit's template
                // and answered questions for this audit.
                int totalQuestions = (int) QuestionHelper.getInstance().getQuestionNumber(audit.qTemplateId);
                int answeredQuestions = auditQuestionHelper.getAnsweredQuestionNumber(audit);

                return AuditFormatter.formatAuditCompletionPercent(totalQuestions, answeredQuestions);
            }

            @Override
            protected void onPostExecute(String s) {
                // If the row was rebound to another audit meanwhile, this result is dropped and
                // the newer task fills the row.
                if (holder.root.getTag(R.id.auditComplete) != audit) {
                    return;
                }
                holder.progressBar.setVisibility(View.GONE);
                holder.auditComplete.setVisibility(View.VISIBLE);
                holder.auditComplete.setText(s);
            }
        }.executeOnExecutor(executor, audit);

        // The listener is replaced on each bind so the menu always acts on the audit currently
        // shown.
        holder.overflowButton.setOnClickListener((view) -> onOverflowButtonClicked(view, audit));

        return holder.root;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * A null map is treated as empty. The given map and its lists are kept and sorted in place, so
     * the caller's lists are reordered too.
     */
    public void updateAudits(Map<QTemplate, List<Audit>> audits) {
        if(audits == null) {
            audits = new HashMap<>();
        }
        this.audits = audits;
        qTemplates = new ArrayList<>(audits.keySet());
        Collections.sort(qTemplates, new NameComparator());
        for (List<Audit> auds : audits.values()) {
            Collections.sort(auds, new NameComparator());
        }
        // Notifies only after both the group order and every child order are settled.
        notifyDataSetChanged();
    }

    private QTemplate getGroupAtPosition(int groupPosition) {
        return qTemplates.get(groupPosition);
    }

    private Audit getChildAtPosition(int groupPosition, int childPosition) {
        return audits.get(getGroupAtPosition(groupPosition)).get(childPosition);
    }

    private class ViewHolder {

        public final View root;

        public final ProgressBar progressBar;
        private final TextView auditComplete;

        private final TextView auditName;
        public final TextView auditeeName;
        private final TextView auditDate;
        private final ImageButton overflowButton;

        private ViewHolder(View view, ViewGroup parent) {
            // Reuses the recycled row when one is given; otherwise inflates item_audit without
            // attaching it to parent.
            root = view != null ? view : inflater.inflate(R.layout.item_audit, parent, false);
            auditComplete = (TextView) root.findViewById(R.id.auditComplete);
            progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
            auditName = (TextView) root.findViewById(R.id.auditName);
            auditeeName = (TextView) root.findViewById(R.id.auditeeName);
            auditDate = (TextView) root.findViewById(R.id.auditDate);
            overflowButton = (ImageButton) root.findViewById(R.id.overflowButton);
        }
    }

    private void onOverflowButtonClicked(View anchor, final Audit audit) {
        final PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.audit_menu);

        final MenuItem item = popupMenu.getMenu().findItem(R.id.syncAction);
        if(item != null) {
            // The sync item is shown checked while the audit's status is SYNC_TO_SERVER.
            item.setChecked(audit.syncStatusCode == SyncStatusCode.SYNC_TO_SERVER);
        }

        popupMenu.setOnMenuItemClickListener(menuItem -> handleAction(menuItem, audit));

        popupMenu.show();
    }

    private boolean handleAction(MenuItem menuItem, Audit audit) {
        switch (menuItem.getItemId()) {
            case R.id.syncAction:
                // toggles between sync status codes 4 and 2
                audit.syncStatusCode = audit.syncStatusCode == SyncStatusCode.SYNC_TO_SERVER ? SyncStatusCode.ON_MOBILE : SyncStatusCode.SYNC_TO_SERVER;
                // The modification time is stamped before persisting, so the new status is saved
                // with a fresh timestamp.
                audit.modifiedDateTime = new Date();
                AuditHelper.getInstance().update(audit);
                return true;
            case R.id.deleteAudit:
                // Builds a singular label by dropping one trailing 's' from the home item's name,
                // e.g. "Audits" becomes "Audit".
                String categoryName = HomeScreenItem.AUDITS.getContent().name;
                if (categoryName.charAt(categoryName.length()-1) == 's') {
                    categoryName = categoryName.substring(0, categoryName.length()-1);
                }
                String title = activity.getString(R.string.delete) + " " + categoryName;
                String message = activity.getString(R.string.delete_message) + " " + categoryName + "?";
                new AlertDialogs().showDeleteAlertDialog(title, message, activity, (dialog, i) -> {
                    switch (i) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Deletion runs on the background executor only after the positive
                            // button; other buttons do nothing, and the list is not refreshed
                            // here.
                            executor.submit(() -> {
                                AuditStructureService.getInstance().deleteStructure(audit);
                            });
                            break;
                    }
                });
                return true;
            default:
                return false;
        }
    }

    private void fillWithColor(ViewHolder holder, int colorRid) {
        // Only the date field's background carries the status colour.
        holder.auditDate.setBackgroundResource(colorRid);
    }

    private String formatAuditeeName(Audit audit) {
        // Looks up the auditee on the UI thread each time a row is bound.
        return AuditeeHelper.getInstance().getByAuditeeId(audit.auditeeId).auditeeName;
    }
}
