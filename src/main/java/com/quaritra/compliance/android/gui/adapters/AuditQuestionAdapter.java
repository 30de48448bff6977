/*
 * Adapts the active questions of one audit section into ListView rows, sorted by seq. Each row
 * shows a numbered question label, an optional overflow button and an AnswerStackView that is
 * built again on every bind. The question list comes from the bundle, filtered by ACTIVE_QUESTION.
 * The @Subscribe methods rebuild or redraw the list when question or answer activity changes or an
 * AuditAnswer is posted, but only if the adapter is registered with a Guava EventBus. The overflow
 * popup opens actions, findings, attachments or references, or clears a question, using
 * answerStackViews to reset that question's inputs.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.ReferenceHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.AnswersActiveStateChangedEvent;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.events.QuestionsActiveStateChangedEvent;
import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.views.AnswerStackView;
import com.quaritra.compliance.android.gui.views.answers.AnswerView;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.AttachmentService;
import com.quaritra.compliance.android.services.FindingService;
import com.quaritra.compliance.android.services.ReferenceService;
import com.quaritra.compliance.android.utils.Commons;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AuditQuestionAdapter extends BaseAdapter {
    public static final String TAG = AuditQuestionAdapter.class.getSimpleName();

    private final LayoutInflater inflater;

    private final FragmentActivity activity;

    private final AuditQSection section;

    private final AuditBundle bundle;

    private DocumentHelper documentHelper;

    private ViewGroup containerViewGroup;

    private final QSection qSection;

    private final String prefix;

    private PerformAuditFragment performAuditFragment;

    private List<AuditQuestion> questions;

    /**
     * Sorts ascending by seq using Double.compare, so any numeric seq type is compared as a double
     * and equal seqs compare as 0.
     */
    private final Comparator<AuditQuestion> comparator = new Comparator<AuditQuestion>() {
        @Override
        public int compare(AuditQuestion q1, AuditQuestion q2) {
            return Double.compare(q1.seq, q2.seq);
        }
    };

    /**
     * Keyed by auditQuestionId and holding the stack built by the latest bind of that question;
     * every getView overwrites the entry, nothing here removes one, and clearQuestion reads it to
     * reset the inputs.
     */
    private HashMap<String, AnswerStackView> answerStackViews;

    public AuditQuestionAdapter(
            FragmentActivity activity,
            AuditBundle bundle,
            AuditQSection section,
            PerformAuditFragment performAuditFragment,
            ListView containerViewGroup
    ) {
        answerStackViews = new HashMap<>();
        documentHelper = DocumentHelper.getInstance();

        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.bundle = bundle;
        this.section = section;
        // The template section is used only to pass its attachment terminology to the attachments
        // screen.
        this.qSection = bundle.getTemplateSection(section.qSectionId);
        // The section's position name becomes the first part of every question label in
        // formatQuestionText.
        this.prefix = section.getPositionName();
        this.performAuditFragment = performAuditFragment;
        this.containerViewGroup = containerViewGroup;
        // Runs last because getQuestionsListToShow reads both bundle and section.
        loadQuestions();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, but the holder is not cached in a tag, so the child
        // lookups run on every bind.
        ViewHolder viewHolder = new ViewHolder(convertView == null ?
                inflater.inflate(R.layout.item_question, parent, false) :
                convertView);

        final AuditQuestion question = questions.get(position);

        viewHolder.questionText.setText(formatQuestionText(question));

        // The listener is cleared in the else branch so that a recycled row cannot open the popup
        // for the question it showed before.
        if (isShowOverflow(question)) {
            viewHolder.overflow.setVisibility(View.VISIBLE);
            viewHolder.overflow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupMenu(v, question);
                }
            });
        } else {
            viewHolder.overflow.setVisibility(View.GONE);
            viewHolder.overflow.setOnClickListener(null);
        }

        addAnswersViews(viewHolder, question);

        return viewHolder.root;
    }

    private void addAnswersViews(ViewHolder viewHolder, AuditQuestion question) {
        // The answer stack sits directly after the question header; with the header at child 0 it
        // goes in at index 1.
        final int answerPosition = viewHolder.root.indexOfChild(viewHolder.question) + 1;
        // When the row has more than one child, the view at answerPosition is removed, so a
        // recycled row drops the stack from its previous bind before the new one is inserted at
        // the same index.
        if (viewHolder.root.getChildCount() > 1)
            viewHolder.root.removeViewAt(answerPosition);
        AnswerStackView answerStackView = new AnswerStackView(
                activity, question, performAuditFragment, this
        );
        answerStackViews.put(question.auditQuestionId, answerStackView);
        viewHolder.root.addView(
                answerStackView.createView(bundle, question),
                answerPosition
        );
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the question id string's hashCode, which lets hasStableIds report true
        // for the same question across rebuilds.
        return questions.get(position).auditQuestionId.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are never enabled as list items, so taps are handled only by the overflow button
        // and the answer views inside the row.
        return false;
    }

    @Subscribe
    public void onQuestionActiveStateChanged(QuestionsActiveStateChangedEvent event) {
        // List.equals compares the elements in order, so the list is swapped and redrawn only when
        // the active set or its order changes.
        List<AuditQuestion> newQuestions = getQuestionsListToShow();
        if (!questions.equals(newQuestions)) {
            questions = newQuestions;
            notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onAnswerActiveStateChanged(AnswersActiveStateChangedEvent event) {
        // The list itself is kept; the redraw makes getView build every visible answer stack
        // again.
        notifyDataSetChanged();
    }

    private void loadQuestions() {
        questions = getQuestionsListToShow();
        notifyDataSetChanged();
    }

    private List<AuditQuestion> getQuestionsListToShow() {
        // A null from the bundle gives an empty list, so getCount returns 0 instead of failing.
        List<AuditQuestion> questionsList = bundle.getQuestions(section);
        List<AuditQuestion> activeQuestionsList = new ArrayList<AuditQuestion>();
        if (questionsList != null) {
            // The filtered view is copied into a new ArrayList, so the sort does not reorder the
            // bundle's own list.
            activeQuestionsList = Lists.newArrayList(Iterables.filter(questionsList, bundle.ACTIVE_QUESTION));
            Collections.sort(activeQuestionsList, comparator);
        }
        return activeQuestionsList;
    }

    /**
     * Falls back to the CustomNames default when the section has no terminology of its own; the
     * attachment and action helpers below follow the same rule.
     */
    private String formatFinding(AuditQSection section) {
        return section.findingTerminology == null
                ? CustomNames.FINDING.toString()
                : section.findingTerminology;
    }

    private String formatAttachments(AuditQSection section) {
        return section.attachmentTerminology == null
                ? activity.getResources().getString(R.string.commonAttachments)
                : section.attachmentTerminology;
    }

    private String formatAction(AuditQSection section) {
        return section.actionTerminology == null
                ? CustomNames.ACTION.toString()
                : section.actionTerminology;
    }

    private String formatQuestionText(AuditQuestion question) {
        // Builds the label from the section prefix, a dot, the seq and a space, then the question
        // text passed with isMandatory through Commons.getMandatoryString.
        return prefix + "." + question.seq + " " +
                Commons.getMandatoryString(question.questionText, question.isMandatory);
    }

    /**
     * isShowDocuments comes first and is always evaluated, so each bind fills the bundle's
     * document cache for this question.
     */
    private boolean isShowOverflow(AuditQuestion question) {
        return isShowDocuments(question)
                || section.isShowFindingTab
                || section.isShowActionTab
                || section.isShowAttachmentTab
                || section.isShowReferencesTab;
    }

    /**
     * Documents are loaded from the database only on the first check; later calls reuse the list
     * cached in the bundle.
     */
    private boolean isShowDocuments(AuditQuestion question) {
        if (bundle.getDocuments(question) == null) {
            bundle.putDocuments(question, documentHelper.getByAuditQuestion(question));
        }
        return (bundle.getDocuments(question).size() > 0);
    }

    private void showPopupMenu(View v, final AuditQuestion question) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.inflate(R.menu.question_menu);
        Menu menu = popup.getMenu();
        // Clear is always offered; whether the tap does anything depends on the editability check
        // in the listener.
        menu.findItem(R.id.clear).setVisible(true);

        MenuItem actionMenuItem = menu.findItem(R.id.action);
        if (actionMenuItem != null) {
            // The title is the terminology followed by a count suffix; with terminology T and
            // three actions it reads "T(3)", and with none just "T".
            actionMenuItem.setTitle(formatAction(section) + getActionCount(question));
            actionMenuItem.setVisible(section.isShowActionTab);
        }

        MenuItem findingMenuItem = menu.findItem(R.id.finding);
        if (findingMenuItem != null) {
            findingMenuItem.setTitle(formatFinding(section) + getFindingCount(question));
            findingMenuItem.setVisible(section.isShowFindingTab);
        }

        MenuItem attachMenuItem = menu.findItem(R.id.attach);
        if (attachMenuItem != null) {
            attachMenuItem.setTitle(formatAttachments(section) + getAttachmentCount(question));
            attachMenuItem.setVisible(section.isShowAttachmentTab);
        }

        MenuItem documentsMenuItem = menu.findItem(R.id.documents);
        // getDocumentCount can read the cache directly because getView already ran isShowDocuments
        // for this question before the button could be tapped.
        documentsMenuItem.setTitle(CustomNames.DOCUMENT.toString() + getDocumentCount(question));
        showMenuItem(menu, R.id.documents, isShowDocuments(question));
        CustomNameFormatter customNameFormatter = new CustomNameFormatter(activity.getResources());
        MenuItem referencesMenuItem = menu.findItem(R.id.referencesMenuItem);
        referencesMenuItem.setTitle(customNameFormatter.formatPlural(R.string.performAuditScreenReferences, CustomNames.REFERENCE) + getReferenceCount(question));
        // This only turns the item on; when the tab flag is false, the item keeps the visibility
        // set in the menu resource.
        if (section.isShowReferencesTab) {
            showMenuItem(menu, R.id.referencesMenuItem, true);
        }
        // A read-only question with no stored references loses the item entirely, because
        // read-only mode would show an empty list.
        if (!isQuestionEditable(question) && ReferenceHelper.getInstance().countByAuditQuestion(question.auditQuestionId) == 0) {
            menu.removeItem(R.id.referencesMenuItem);
        }

        // Taps on a question that can't be edited are ignored and return false, except the
        // references item, which opens the references in read-only mode. On an editable
        // question every handled tap first posts IsAnswerValueChangedEvent(true), even for items
        // that change nothing.
        popup.setOnMenuItemClickListener(menuItem -> {
            if (isQuestionEditable(question)) {
                CmoApplication.getInstance().getEventBus()
                        .post(new IsAnswerValueChangedEvent(true));
                return onMenuItemClicked(menuItem, question);
            } else if (menuItem.getItemId() == R.id.referencesMenuItem) {
                return onMenuItemClicked(menuItem, question);
            } else return false;
        });

        popup.show();
    }

    /**
     * A question is editable only while the audit is neither closed nor completed and both the
     * question and its section allow editing.
     */
    private boolean isQuestionEditable(AuditQuestion question) {
        return !bundle.getAudit().isClosed
                && !bundle.getAudit().isCompleted()
                && question.isEditable()
                && question.getSection().isEditable();
    }

    private void showMenuItem(Menu menu, int menuItemId, boolean isShow) {
        MenuItem item = menu.findItem(menuItemId);
        if (item != null) {
            item.setVisible(isShow);
        }
    }

    /**
     * Returns true for every item it handles, including documents, which does nothing here;
     * unknown ids return false so the popup can pass them on.
     */
    private boolean onMenuItemClicked(MenuItem item, AuditQuestion question) {
        switch (item.getItemId()) {
            case R.id.action:
                ActionService.showActions(question, bundle, activity);
                break;
            case R.id.finding:
                // Opening findings needs the logged-in user's AllowCreateFinding permission;
                // without it only a long toast is shown.
                if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
                    FindingService.showFindings(question, bundle, activity);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.cannotCreateFinding, CustomNames.FINDING), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.attach:
                // The attachments screen is read-only once the audit is completed; because the
                // popup listener blocks this item on non-editable questions, that case is never
                // reached from here.
                Intent attachmentsActivityIntent = new AttachmentsActivity.Builder()
                        .setEntityType(AttachmentsActivity.AttachEntityType.AUDIT)
                        .setEntityID(question.auditQuestionId)
                        .setAttachmentTerminology(qSection.attachmentTerminology)
                        .setReadOnly(bundle.getAudit().isCompleted())
                        .buildIntent(activity);
                // The activity receives the result through onActivityResult under request code
                // 107.
                activity.startActivityForResult(attachmentsActivityIntent, 107);
                break;
            case R.id.documents:
                break;
            case R.id.referencesMenuItem:
                // The mode is chosen at tap time, so a question that became read-only after the
                // popup opened still gets the read-only dialog.
                ReferencesDialogFragment.Mode mode = isQuestionEditable(question)
                        ? ReferencesDialogFragment.Mode.DEFAULT
                        : ReferencesDialogFragment.Mode.READONLY;
                ReferencesDialogFragment.show(bundle, activity.getSupportFragmentManager(), question.auditQuestionId, mode);
                return true;

            case R.id.clear:
                AlertDialogs alert = new AlertDialogs();
                // Nothing is cleared until the user confirms; the negative button only closes the
                // dialog.
                alert.showDeleteAlertDialog(
                        activity.getString(R.string.warning),
                        activity.getString(R.string.warningClearResponseData),
                        activity,
                        (dialog, which) -> {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    clearQuestion(question);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    // do nothing
                                    break;
                            }
                        }
                );
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Resets the answered and not-applicable flags, deletes every action, finding, attachment,
     * hyperlink and reference of the question through their services, then resets each input view.
     * It does not call notifyDataSetChanged itself.
     */
    private void clearQuestion(AuditQuestion question) {
        question.isAnswered = false;
        question.isNotApplicable = false;

        ActionHelper actionHelper = ActionHelper.getInstance();
        FindingHelper findingHelper = FindingHelper.getInstance();

        for (Action action : actionHelper.select(question)) {
            ActionService.deleteAction(action);
        }

        for (Finding finding : findingHelper.select(question)) {
            FindingService.deleteFinding(finding);
        }

        AttachmentService.deleteQuestionAttachments(question);
        AttachmentService.deleteQuestionHyperlinks(question);
        ReferenceService.deleteReferences(bundle.getReferencesByAuditQuestionId(question.auditQuestionId, true));

        // The popup can only open from a bound row, so getView has put a stack for this question
        // in the map by the time clear runs.
        AnswerStackView answerStackView = answerStackViews.get(question.auditQuestionId);
        for (AuditAnswerWrapper inputAnswer : question.answers) {
            AnswerView answerView = (AnswerView) answerStackView.getViews().get(inputAnswer);
            // Answers that have no view in the stack are skipped rather than reset.
            if (answerView == null) {
                continue;
            }
            answerView.resetValue();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Handles every AuditAnswer posted on the bus; if several shown questions share the id, the
     * last one is used. The new value is copied into each wrapper with the same answer id, and the
     * list is redrawn even when nothing matched.
     */
    @Subscribe
    public void saveAuditListener(AuditAnswer auditAnswer) {
        AuditQuestion localQuestion = null;
        for (AuditQuestion q : questions) {
            if (q.auditQuestionId.equals(auditAnswer.auditQuestionId)) {
                localQuestion = q;
            }
        }
        if (localQuestion != null) {
            for (AuditAnswerWrapper localAuditAnswer : localQuestion.answers) {
                if (localAuditAnswer.auditAnswerId.equals(auditAnswer.auditAnswerId)) {
                    localAuditAnswer.setAnswerValue(auditAnswer.getAnswerValue());
                }
            }
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public final LinearLayout root;
        public final RelativeLayout question;
        public final TextView questionText;
        public final ImageButton overflow;

        ViewHolder(View root) {
            // The row root must be a LinearLayout, because addAnswersViews inserts children into
            // it by index.
            this.root = (LinearLayout) root;
            this.question = (RelativeLayout) root.findViewById(R.id.question);
            this.questionText = (TextView) root.findViewById(R.id.questionText);
            this.overflow = (ImageButton) root.findViewById(R.id.overflowButton);
            // setPadding takes pixels, so the 300 right inset does not scale with screen density.
            questionText.setPadding(0, 0, 300, 0);
        }
    }

    /**
     * Each count helper returns "(n)" when n is greater than 0 and an empty string otherwise; for
     * example, 2 actions give "(2)". The long count is cast to int here.
     */
    private String getActionCount(AuditQuestion question) {
        ActionHelper actionHelper = ActionHelper.getInstance();
        int count = (int) actionHelper.count(question);
        if (count > 0) {
            return "(" + count + ")";
        } else {
            return "";
        }
    }

    private String getFindingCount(AuditQuestion question) {
        FindingHelper findingHelper = FindingHelper.getInstance();
        int count = (int) findingHelper.count(question);
        if (count > 0) {
            return "(" + count + ")";
        } else {
            return "";
        }
    }

    private String getAttachmentCount(AuditQuestion question) {
        // Files and hyperlinks are counted together; 2 attachments and 1 hyperlink give "(3)".
        int count = AuditAttachmentHelper.getInstance().countAttachmentsOfQuestion(question) + AuditHyperlinkHelper.getInstance().countHyperlinkOfQuestion(question.auditQuestionId);
        if (count > 0) {
            return "(" + count + ")";
        } else {
            return "";
        }
    }

    private String getReferenceCount(AuditQuestion question) {
        int count = bundle.getReferencesByAuditQuestionID(question.auditQuestionId, true).size();
        if (count > 0) {
            return "(" + count + ")";
        } else {
            return "";
        }
    }

    private String getDocumentCount(AuditQuestion question) {
        int count = bundle.getDocuments(question).size();
        if (count > 0) {
            return "(" + count + ")";
        } else {
            return "";
        }
    }

    /**
     * Returns the row position of the first shown question whose template questionId matches. When
     * there is no match or no list, it returns 0, which cannot be told apart from the first row.
     */
    public int getQuestionIndex(int questionTemplateId) {
        int questionIndex = 0;
        if (questions != null) {
            for (int i = 0; i < questions.size(); i++) {
                AuditQuestion question = questions.get(i);
                if (question.questionId == questionTemplateId) {
                    return i;
                }
            }
        }
        return questionIndex;
    }
}
