/*
 * Builds the vertical stack of answer widgets for one audit question and keeps the answers
 * consistent while the user edits them. createView must run first: it stores the bundle, may
 * append a generated not-applicable answer, applies defaults and copied values through
 * fillDefaults, then creates one view per active answer via getAnswerView, registering itself as
 * each view's change listener and recording the view in views. onAnswerValueChanged then enforces
 * the not-applicable rule, clears dependent answers and posts EventBus events. It may also open
 * attachments, references, findings or actions, depending on the answer's jump flags. The answers
 * list and the views map are the state these calls share.
 */
package com.quaritra.compliance.android.gui.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.events.AnswersActiveStateChangedEvent;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.events.QuestionsActiveStateChangedEvent;
import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.android.gui.adapters.AuditQuestionAdapter;
import com.quaritra.compliance.android.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.gui.views.answers.AddressAnswerView;
import com.quaritra.compliance.android.gui.views.answers.AnswerView;
import com.quaritra.compliance.android.gui.views.answers.CheckBoxAnswerView;
import com.quaritra.compliance.android.gui.views.answers.CompleteFormWorkflowAnswerView;
import com.quaritra.compliance.android.gui.views.answers.DatePickerAnswerView;
import com.quaritra.compliance.android.gui.views.answers.DropDownImprovedAnswerView;
import com.quaritra.compliance.android.gui.views.answers.EditTextAnswerView;
import com.quaritra.compliance.android.gui.views.answers.EditableListAnswerView;
import com.quaritra.compliance.android.gui.views.answers.FormAnswerView;
import com.quaritra.compliance.android.gui.views.answers.GpsAnswerView;
import com.quaritra.compliance.android.gui.views.answers.HeatMapAnswerView;
import com.quaritra.compliance.android.gui.views.answers.HourWorkedAnswerType;
import com.quaritra.compliance.android.gui.views.answers.HyperlinkAnswerView;
import com.quaritra.compliance.android.gui.views.answers.LineBreakAnswerView;
import com.quaritra.compliance.android.gui.views.answers.MultiLevelDropDownAnswerView;
import com.quaritra.compliance.android.gui.views.answers.NumericAnswerView;
import com.quaritra.compliance.android.gui.views.answers.PartyInvolvedAnswerView;
import com.quaritra.compliance.android.gui.views.answers.PercentCalculationAnswerView;
import com.quaritra.compliance.android.gui.views.answers.RadioButtonAnswerView;
import com.quaritra.compliance.android.gui.views.answers.RangeAnswerView;
import com.quaritra.compliance.android.gui.views.answers.ReverseWorkflowAnswerView;
import com.quaritra.compliance.android.gui.views.answers.RiskAssessmentAnswerView;
import com.quaritra.compliance.android.gui.views.answers.ScoreAnswerView;
import com.quaritra.compliance.android.gui.views.answers.SeverityAnswerView;
import com.quaritra.compliance.android.gui.views.answers.SignatureAnswerView;
import com.quaritra.compliance.android.gui.views.answers.SimpleButtonAnswerView;
import com.quaritra.compliance.android.gui.views.answers.SpinnerAnswerView;
import com.quaritra.compliance.android.gui.views.answers.SpinnerItemSubItemAnswerView;
import com.quaritra.compliance.android.gui.views.answers.StatusAnswerView;
import com.quaritra.compliance.android.gui.views.answers.TextAnswerView;
import com.quaritra.compliance.android.gui.views.answers.TimePickerAnswerView;
import com.quaritra.compliance.android.gui.views.answers.UnsupportedAnswerView;
import com.quaritra.compliance.android.gui.views.answers.VimeoAnswerView;
import com.quaritra.compliance.android.gui.views.answers.WorkflowAnswerView;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.FindingService;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class AnswerStackView implements AnswerView.OnAnswerValueChangedListener {

	public static final String TAG = AnswerStackView.class.getSimpleName();

	private final LayoutInflater inflater;
    private final FragmentActivity activity;
    /**
     * Holds each rendered answer's view and is filled only by createView; resetValue looks answers
     * up here, so an answer without an entry is never reset.
     */
    private final Map<AuditAnswerWrapper, AnswerView> views = new HashMap<>();

	private EventBus eventBus;

    /**
     * Active answers in sorted order; createView sets it, fillDefaults replaces it after each
     * pass, and onAnswerValueChanged walks it.
     */
    private List<AuditAnswerWrapper> answers;
	/**
	 * Set only by the constructor; createView works on its own question parameter, while the
	 * not-applicable checks in onAnswerValueChanged and the reference dialog use this field.
	 */
	private AuditQuestion question;
	/**
	 * Null until createView runs, so onAnswerValueChanged and the jump handlers depend on
	 * createView having been called first.
	 */
	private AuditBundle bundle;

	private PerformAuditFragment performAuditFragment;

	private AuditQuestionAdapter auditQuestionAdapter;

    public AnswerStackView(FragmentActivity activity, AuditQuestion question, PerformAuditFragment performAuditFragment, AuditQuestionAdapter auditQuestionAdapter) {
        this.inflater = LayoutInflater.from(activity);
		this.question = question;

		this.performAuditFragment = performAuditFragment;
		this.auditQuestionAdapter = auditQuestionAdapter;

		this.activity = activity;

		// Shared application bus; onAnswerValueChanged and checkIfActivatedQuestions post their
		// events here.
		eventBus = CmoApplication.getInstance().getEventBus();
	}

    public Map<AuditAnswerWrapper, AnswerView> getViews() {
        return views;
    }

    public View createView(AuditBundle bundle, AuditQuestion question){
		// Stored first because fillDefaults and getAnswerView hand it to every answer view they
		// build.
		this.bundle = bundle;
        answers = question.getActiveAnswers();
		Collections.sort(answers);

    	RadioGroup ansLayout = (RadioGroup)inflater.inflate(R.layout.fragment_answers, null);
		// setPadding takes pixels, so this reserves 300 px on the right regardless of screen
		// density.
		ansLayout.setPadding(0, 0, 300, 0);

		// mayBeNotApplicable is a nullable Boolean and null counts as false; at most one generated
		// answer is added, because nothing is created once any answer in the list is already
		// generated.
		if(question.mayBeNotApplicable != null && question.mayBeNotApplicable){
			boolean notApplicable = false;
			// A null list is replaced by an empty one so the generated answer can still be added.
			if(answers == null){
				answers = new ArrayList<>();
			}
			for (AuditAnswerWrapper answer : answers) {
				if(answer.isGenerated()){
					notApplicable = true;
					break;
				}
			}
			if(!notApplicable){
				AuditAnswerWrapper generatedAnswer = generateNotApplicableAnswer(question);
				answers.add(generatedAnswer);
				// Also added to question.answers, since fillDefaults replaces the local list with
				// a fresh one from question.getActiveAnswers().
				question.answers.add(generatedAnswer);
			}
		}

		// Runs before the views below are created and replaces answers with a freshly fetched,
		// sorted list, which is the list the loops below iterate.
		fillDefaults(question);

        if(answers != null) {
        	// Every answer view becomes read-only when the audit is completed or closed, when the
        	// question is viewable but not editable, or when its section is not editable.
        	boolean isReadOnly = bundle.getAudit().isCompleted() ||
								 bundle.getAudit().isClosed ||
								(!question.isEditable() && question.isViewable()) ||
								 !question.getSection().isEditable();

            for (AuditAnswerWrapper answerWrapper : answers) {
                AnswerView view = this.getAnswerView(answerWrapper, question);
                if (view != null) {
                	// The stack listens to every view, so each value change funnels into
                	// onAnswerValueChanged.
                	view.setOnAnswerValueChangedListener(this);
					ansLayout.addView(view.getView(), view.getLayoutParams());
					if(isReadOnly){
						view.applyReadOnly();
					}
					// Recorded so resetValue can later find this answer's view.
					views.put(answerWrapper, view);
                }
            }

            // Radio buttons are wired up only after all views are in place
            for (AuditAnswerWrapper answerWrapper : answers) {
            	if(answerWrapper.answerTypeCode == AnswerType.RADIO_BUTTON){
                    // The cast holds because getAnswerView maps RADIO_BUTTON to
                    // RadioButtonAnswerView, and its getView() result is cast to RadioButton, so
                    // that view's root must be a RadioButton.
                    RadioButtonAnswerView view = (RadioButtonAnswerView)views.get(answerWrapper);
                    view.fillValues();
                    RadioButton radioButton = (RadioButton)view.getView();
                    radioButton.setOnCheckedChangeListener(view);
				}
			}
        }
        
        // The container is a RadioGroup, so radio-button answers added as its direct children are
        // mutually exclusive within this question.
        return ansLayout;
    }

	/**
	 * Repeats passes over answers until a pass applies no default value. Each pass visits only
	 * answers not seen in an earlier pass: an unanswered, never-modified answer with a
	 * defaultValue gets it through a freshly built view that is not kept in views. Every visited
	 * answer may then take a value copied from a previous audit answer or from another answer.
	 * After each pass the active answers are fetched again, so answers activated by the new values
	 * are handled in the next pass.
	 */
	private void fillDefaults(AuditQuestion question) {

		List<AuditAnswerWrapper> alreadyHandled = new ArrayList<>();

		boolean changes;
		do {
			changes = false;

			for (AuditAnswerWrapper answer : answers) {

				// Every visited answer goes into alreadyHandled in both branches below, so later
				// passes only see answers that newly became active.
				if(alreadyHandled.contains(answer)){
					continue;
				}

				AnswerView view = getAnswerView(answer, question);
				// An answer with a modifiedDateTime keeps its state even when it has no value, so
				// defaults only land on answers never modified.
				if (!answer.isAnswered() && answer.modifiedDateTime == null && answer.defaultValue != null) {
					// Only an applied default triggers another pass; the copied values below do
					// not.
					changes = true;
					view.setDefaultValue();
					alreadyHandled.add(answer);
				} else {
					alreadyHandled.add(answer);
				}


				// Check if a previous audit answer exists.
				if (answer.copyValueFromPrevious) {
					// This runs whichever branch was taken above, so a stored value found here
					// replaces a default just applied; the local name answers shadows the field
					// inside this block only.
					AuditAnswers answers = AuditAnswersHelper.getInstance().getAuditAnswersByAuditAndAnswerId(answer.answerId, answer.auditId);

					if (answers != null) {
						answer.setAnswerValue(answers.answerValue);
					}
				}


				if (answer.getDefaultValueFromAnswerID != null) {
					JSONArray defaultAnswerIds = null;
					try {
						// The field holds a JSON array of answer IDs and only the first is used;
						// for example ["a","b"] reads answer a, takes its audit answer's value in
						// the same audit, and stamps modifiedDateTime so later default checks skip
						// this answer.
						defaultAnswerIds = new JSONArray(answer.getDefaultValueFromAnswerID);
						if (defaultAnswerIds.length() > 0) {
							AuditAnswer currentAnswer = AuditAnswerHelper.getInstance().getAuditAnswerByAuditId(answer.auditId);
							if (currentAnswer != null) {
								Answer defaultAnswer = AnswerHelper.getInstance().getAnswer(defaultAnswerIds.get(0).toString());
								if (defaultAnswer != null) {
									AuditAnswer defaultAuditAnswer = AuditAnswerHelper.getInstance().getSpecificAuditAnswer(defaultAnswer.answerId, currentAnswer.auditId);
									if (defaultAuditAnswer != null) {
										answer.setAnswerValue(defaultAuditAnswer.getAnswerValue());
										answer.modifiedDateTime = new Date();
									}
								}
							}
						}
					} catch (JSONException e) {
						// A malformed array is only logged; the answer keeps whatever value it
						// already had.
						e.printStackTrace();
					}
				}
			}

			// This also replaces the list that createView iterates next, so the generated answer
			// added earlier appears there only if the question returns it.
			answers = question.getActiveAnswers();
			Collections.sort(answers);

		} while(changes);
	}

	/**
	 * Builds an in-memory not-applicable answer with a random auditAnswerId and a seq one past the
	 * current count, so 3 answers give seq 4. It starts as "Checked" when the question is already
	 * marked not applicable, and with an empty value otherwise.
	 */
	private AuditAnswerWrapper generateNotApplicableAnswer(AuditQuestion question){
		AuditAnswerWrapper answer = new AuditAnswerWrapper();
		answer.setIsGenerated(true);
		answer.setQuestion(question);
		answer.answerText = question.notApplicableText;
		answer.answerTypeCode = AnswerType.NOT_APPLICABLE;
		answer.auditAnswerId = UUID.randomUUID().toString();
		answer.seq = answers.size()+1L;

		if(question.isNotApplicable != null && question.isNotApplicable){
			answer.setAnswerValue("Checked");
		} else {
			answer.setAnswerValue("");
		}

		return answer;
	}

	/**
	 * Keeps not-applicable answers and real answers mutually exclusive and clears answers that
	 * depend on a cleared one. It then refreshes the question and notifies listeners. Example:
	 * checking the generated N/A box marks the question not applicable and resets every other
	 * answer in answers. Giving any other answer a value resets every N/A answer.
	 */
	@Override
	public void onAnswerValueChanged(AuditAnswerWrapper changedAnswer) {
		if(changedAnswer.hasValue()){
			if(changedAnswer.answerTypeCode == AnswerType.NOT_APPLICABLE){
				// Only the generated answer drives the question's isNotApplicable flag; an N/A
				// answer from the data resets the others but leaves the flag alone.
				if(question.mayBeNotApplicable != null && question.mayBeNotApplicable && changedAnswer.isGenerated()){
					question.isNotApplicable = true;
					question.isModify = true;
				}

				for (AuditAnswerWrapper answerWrapper : answers) {
					if(answerWrapper != changedAnswer){
						resetValue(answerWrapper);
					}
				}
			} else {
				for (AuditAnswerWrapper answerWrapper : answers) {
					if(answerWrapper.answerTypeCode == AnswerType.NOT_APPLICABLE){
						resetValue(answerWrapper);
					}
				}
			}
		} else {
			// Clearing the generated answer lifts the question's not-applicable flag again.
			if(question.mayBeNotApplicable != null && question.mayBeNotApplicable && changedAnswer.isGenerated()){
				question.isNotApplicable = false;
				question.isModify = true;
			}

			// Answers whose leading answers include the cleared one lose their values too;
			// requireNonNull makes a null entry in the list throw instead of being skipped.
			Collection<AuditAnswerWrapper> leadingAnswers = Collections2.filter(answers, a -> Objects.requireNonNull(a).getLeadingAuditAnswers().contains(changedAnswer));
			for (AuditAnswerWrapper leadingAnswer : leadingAnswers) {
				resetValue(leadingAnswer);
			}
		}

        // From here on, question is the changed answer's own question, shadowing the field used
        // above.
        AuditQuestion question = changedAnswer.getQuestion();
        question.updateAnswers();
        checkIfActivatedQuestions();
		// This event is posted only when refreshActiveAnswers reports a change in which answers
		// are active.
		if(question.refreshActiveAnswers()) {
			eventBus.post(new AnswersActiveStateChangedEvent());
		}


		// Jump handling runs only for answers that end up answered, never when a value is cleared.
		if(changedAnswer.isAnswered()){
			handleMiscFlags(changedAnswer, question);
		}
	}


	/**
	 * provide a level of abstraction for all the things that we can check for, based on
	 * those flags being set by the answer entity
	 *
	 * @param answer the answer entity
	 */
	private void handleMiscFlags(AuditAnswerWrapper answer, AuditQuestion question){

		// At most one jump fires, checked in this order: action, attachment, reference; the
		// attachment and reference jumps also need their tab shown in the question's section.
		if(answer.jumpToAction){
			handleJumpToAddFindingOrAddAction(question);
		} else if(answer.jumpToAddAttachment && question.getSection().isShowAttachmentTab){
			// Attachments open read-only once the audit is completed, and the result comes back to
			// the activity with request code 107.
			final Intent intent = new AttachmentsActivity.Builder()
					.setEntityType(AttachmentsActivity.AttachEntityType.AUDIT)
					.setEntityID(question.auditQuestionId)
					.setReadOnly(bundle.getAudit().isCompleted())
					.setAttachmentTerminology(answer.getQuestion().getSection().attachmentTerminology)
					.buildIntent(activity);
			activity.startActivityForResult(intent, 107);
		} else if(answer.isJumpToReference && question.getSection().isShowReferencesTab){
			handleJumpToSelectReference(answer);
		}
	}

	/**
	 * launch the 'select reference' dialog
	 *
	 * @param answer the answer that got set
	 */
	private void handleJumpToSelectReference(AuditAnswerWrapper answer){

		// Nothing opens without a reference type, or when that type is not supported for a
		// dependent entity; the dialog uses the id of this stack's question field.
		if(answer.referenceType == null) return;
		if(!ReferenceTypeCode.getById(answer.referenceType.intValue()).isSupportedForDependentEntity()) return;

		ReferencesDialogFragment.run(bundle, activity, question.auditQuestionId, ReferencesDialogFragment.Mode.JUMP_TO_SELECT, ReferenceTypeCode.getById(answer.referenceType.intValue()));

	}

	/**
	 * show findings, or actions when only the action tab is enabled
	 * 
	 * @param question the question whose section decides what is shown
	 */
	private void handleJumpToAddFindingOrAddAction(final AuditQuestion question) {
		// With neither tab shown nothing opens; actions open only when the finding tab is hidden,
		// so a section showing both tabs goes to findings.
		if (!(question.getSection().isShowFindingTab || question.getSection().isShowActionTab)) {
			return;
		} else if (!question.getSection().isShowFindingTab && question.getSection().isShowActionTab) {
			// Only actions are allowed : Show Actions
			ActionService.showActions(question, bundle, activity);
		} else if (question.getSection().isShowFindingTab) {
			// Findings are allowed
			FindingService.showFindings(question, bundle, activity);
		}
	}

	private void checkIfActivatedQuestions() {
		EventBus eventBus = this.eventBus;
		// Posts an answer-changed event and a QuestionsActiveStateChangedEvent with a null
		// argument; nothing is posted when no bus is set.
		if(eventBus != null) {
			eventBus.post(new IsAnswerValueChangedEvent(true));
			eventBus.post(new QuestionsActiveStateChangedEvent(null));
		}
	}

    /**
     * Maps the answer type code to a view; every call builds a fresh instance and none returns
     * null, since unknown codes fall back to UnsupportedAnswerView.
     */
    private AnswerView getAnswerView(AuditAnswerWrapper answer, AuditQuestion question){
		AnswerView answerView;
		// Picks the view by the answer type code
		switch (answer.answerTypeCode){
			case AnswerType.CHECK_BOX:
				answerView = new CheckBoxAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.RADIO_BUTTON:
				answerView = new RadioButtonAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.TEXT_BOX:
				// TEXT_BOX and PARTY_INVOLVED_INDIVIDUAL both pass true to this class, while
				// MULTILINE_TEXT_BOX passes false.
				answerView = new EditTextAnswerView(activity, answer, question, bundle, true);
				break;
			case AnswerType.MULTILINE_TEXT_BOX:
				answerView = new EditTextAnswerView(activity, answer, question, bundle, false);
				break;
			case AnswerType.SIGNATURE:
				answerView = new SignatureAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.DATE:
				answerView = new DatePickerAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.RISK_ASSESSMENT:
				answerView = new RiskAssessmentAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.DROP_DOWN:
				answerView = new SpinnerAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.SCORE:
				answerView = new ScoreAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.PERCENT_CALCULATION:
				answerView = new PercentCalculationAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.NOT_APPLICABLE:
				// The not-applicable answer reuses the check box view.
				answerView = new CheckBoxAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.ITEM_SUB_ITEM_DROP_DOWN:
				answerView = new SpinnerItemSubItemAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.RANGE:
				answerView = new RangeAnswerView(activity, answer, question, bundle);
				break;
			case 22:
				answerView = new TimePickerAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.HEAT_MAP:
				answerView = new HeatMapAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.FORM:
				answerView = new FormAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.TEXT:
				answerView = new TextAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.PARTY_INVOLVED:
				// PARTY_INVOLVED passes false and PARTY_INVOLVED_SIMPLE passes true to the same
				// class.
				answerView = new PartyInvolvedAnswerView(activity, answer, question, bundle, false);
				break;
			case AnswerType.WORKFLOW:
				answerView = new WorkflowAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.VIMEO:
				answerView = new VimeoAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.CAPTURE_GPS:
				answerView = new GpsAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.ADDRESS:
				answerView = new AddressAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.HYPERLINK:
				answerView = new HyperlinkAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.REVERSE_WORKFLOW:
				answerView = new ReverseWorkflowAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.NUMERIC:
				answerView = new NumericAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.STATUS:
				// Only the status view receives the fragment and adapter held by this stack.
				answerView = new StatusAnswerView(activity, answer, question, bundle, performAuditFragment, auditQuestionAdapter);
				break;
			case AnswerType.EDITABLE_DROPDOWN:
				answerView = new EditableListAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.PARTY_INVOLVED_INDIVIDUAL:
				answerView = new EditTextAnswerView(activity, answer, question, bundle, true);
				break;
			case AnswerType.HOURS_WORKED:
				answerView = new HourWorkedAnswerType(activity, answer, question, bundle);
				break;
			case AnswerType.COMPLETE_FORM_WORKFLOW:
				answerView = new CompleteFormWorkflowAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.LINE_BREAK:
				answerView = new LineBreakAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.BUTTON:
				answerView = new SimpleButtonAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.MULTI_LEVEL_DROPDOWN:
				answerView = new MultiLevelDropDownAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.PARTY_INVOLVED_SIMPLE:
				answerView = new PartyInvolvedAnswerView(activity, answer, question, bundle, true);
				break;
			case AnswerType.ACTUAL_SEVERITY:
				// Both severity codes share one view class.
				answerView = new SeverityAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.POTENTIAL_SEVERITY:
				answerView = new SeverityAnswerView(activity, answer, question, bundle);
				break;
			case AnswerType.DROP_DOWN_IMPROVED:
				answerView = new DropDownImprovedAnswerView(activity, answer, question, bundle);
				break;
			default:
				answerView = new UnsupportedAnswerView(activity, answer, question, bundle);
				break;
		}

		return answerView;
	}

	/**
	 * Only answers rendered by createView have an entry in views; any other answer is left
	 * unchanged.
	 */
	private void resetValue(AuditAnswerWrapper answer) {
		AnswerView view = views.get(answer);
		if(view != null) {
			view.resetValue();
		}
	}
}
