/*
 * One radio-button answer among a question's answers, storing "Checked" when selected and an empty
 * string otherwise. When it becomes checked, it clears every other radio-button answer of the same
 * question that holds "Checked", which gives single-choice behaviour across separately built
 * views. Each save notifies the listener and refreshes the section colour. Checking or unchecking
 * also applies or removes the answer's default finding and action for the audit. createView seeds
 * the default value for never-saved answers and adds a guidance icon whose presses open an info
 * dialog instead of toggling the button.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.FindingService;
import com.google.common.base.Strings;

public class RadioButtonAnswerView extends AnswerView implements
		CompoundButton.OnCheckedChangeListener {

	public static final String CHECKED = "Checked";

	private final RadioButton radioButton;
	private AuditQuestion question;
	private Audit audit;

	public RadioButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
		super(context, answer, question, auditBundle);
		this.question = question;
		this.audit = auditBundle.getAudit();
		radioButton = new RadioButton(context);
	}

	@Override
	public RadioGroup.LayoutParams getLayoutParams() {
		// Top and left margins use the normal widget spacing and the bottom margin the small
		// spacing, so stacked buttons sit closer together vertically.
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
		
    	RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
			RadioGroup.LayoutParams.WRAP_CONTENT,
			RadioGroup.LayoutParams.WRAP_CONTENT);
		
		params.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
		params.leftMargin = margin;
		params.topMargin = margin;
		
		return params;
	}

	@Override
	public void resetValue() {
		radioButton.setChecked(false);
	}

	@Override
	public void applyReadOnly() {
		radioButton.setEnabled(false);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (isChecked) {

			// reset any other checked answer of type code 2 in this question
			for (AuditAnswerWrapper a : answer.getQuestion().answers) {
				// Compared by reference, so only this exact answer object is skipped. Another
				// answer is cleared only if its type is RADIO_BUTTON and its value is exactly
				// "Checked".
				if ((a != answer)
						&& (a.answerTypeCode == AnswerType.RADIO_BUTTON)
						&& CHECKED.equals(a.getAnswerValue())) {
					saveValue(a, "");
				}
			}
		}

		// set default finding and action
		setDefaultFindingAndAction(isChecked);

		// Own value is saved after the siblings are cleared, so the listener sees at most one
		// checked answer at the end.
		saveValue(isChecked ? CHECKED : "");
	}

	/**
	 * Saves a value to any answer, not only this view's own, so sibling answers can be cleared. A
	 * null value is stored as an empty string.
	 */
	protected void saveValue(AuditAnswerWrapper answer, String value) {
		answer.setAnswerValue((value == null) ? "" : value);

		if (listener != null) {
			listener.onAnswerValueChanged(answer);
		}

		bundle.markSectionColor(answer.getQuestion().getSection());
	}

	/**
	 * True for any answered value, not only "Checked".
	 */
	public boolean isChecked() {
		return answer.isAnswered();
	}

	@Override
	protected View createView() {
		
		// A null modifiedDateTime is taken as never saved, so the default is applied only then and
		// does not override a later choice.
		if (answer.modifiedDateTime == null) {
			setDefaultValue();
		}
		
		if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
			Drawable info = ContextCompat.getDrawable(context, R.drawable.info_button_black);
			// For a 48 px wide icon on a 400 px wide button, presses at X of 376 or more open the
			// guidance.
			final int height = info.getIntrinsicHeight();
			final int width = info.getIntrinsicWidth();
			info.setBounds(0, 0, width, height);
			radioButton.setCompoundDrawables(null, null, info, null);
			radioButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
			        if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	// A press whose X within the button is within half the icon width of the
			        	// button's measured width opens the guidance. Returning true consumes the touch so
			        	// the button is not toggled.
			        	if (event.getX() >= radioButton.getMeasuredWidth() - width / 2) {
			        		AlertDialogs dialogs = new AlertDialogs();
			        		dialogs.confirmationDialog(
			    					context.getResources().getString(R.string.syncScreenInfo), 
			    					answer.guidanceInfo, context);
			        		
			            	return true;
			        	}
			        }
			        return false;
				}
			});
		}
		
		radioButton.setText(formatAnswerText());
		return radioButton;
	}
	
	public void fillValues() {
		
		// Any answered value shows as checked.
		if (answer.isAnswered()) {
			radioButton.setChecked(true);
		} else {
			radioButton.setChecked(false);
		}
	}
	
	@Override
	public void setDefaultValue() {
		
        if (answer.getQuestion().isEditable()
                || answer.getQuestion().getSection().isEditable()) {
			
			// Any non-empty default value selects the button; its content is not compared.
			if (!Strings.isNullOrEmpty(answer.defaultValue)) {
				saveValue(CHECKED);
			}
		}
	}

	private void setDefaultFindingAndAction(boolean isChecked) {
		FindingService.setAnswerDefaultFinding(isChecked, question, answer.answerId, audit);
		ActionService.setAnswerDefaultAction(isChecked, question, answer.answerId, audit);
	}
}
