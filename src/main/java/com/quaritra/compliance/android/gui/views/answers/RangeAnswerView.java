/*
 * Range answer made of an input field, an OK button that saves the typed text as the answer value,
 * and an info icon that shows the answer's guidance. The constructor parses the answer's range
 * definition from its answerValues JSON and leaves it null when that string is empty. Typing alone
 * saves nothing; only a press of OK stores the current text.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.json.entities.RangeAnswer;
import com.quaritra.compliance.android.parsers.RangeAnswerParser;
import com.google.common.base.Strings;

import org.json.JSONException;

public class RangeAnswerView extends AnswerView implements View.OnClickListener {
	
	private final RangeAnswer rangeAnswer;
	private EditText range;
	private Button ok;
	
	private final View.OnClickListener okListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Editable rangeValue = range.getText();
			
			if (rangeValue != null) {
				saveValue(rangeValue.toString());
				fireEvents();
			}
		}
	};

	public RangeAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
		super(context, answer, question, auditBundle);
		if (Strings.isNullOrEmpty(answer.answerValues)) {
			rangeAnswer = null;
		}
		else {
			try {
				// Malformed JSON is rethrown as an unchecked exception carrying the raw text, so
				// building the view fails instead of showing an unparsed range.
				rangeAnswer = RangeAnswerParser.parse(answer.answerValues);
			}
			catch (JSONException e) {
				throw new RuntimeException("RangeAnswerView: malformed answer values: (" + answer.answerValues + ")");
			}
		}
	}

	@Override
	public void resetValue() {
		saveValue(null);
		range.setText("");
	}

	@Override
	public void applyReadOnly() {
		range.setEnabled(false);
		ok.setEnabled(false);

	}

	@Override
	protected View createView() {
        View root = LayoutInflater.from(context).inflate(R.layout.answer_range, null);
        
        TextView question = (TextView) root.findViewById(R.id.answerText);
        question.setText(formatAnswerText());

        ImageView infoImage = (ImageView) root.findViewById(R.id.ivInfo);
        infoImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
        infoImage.setOnClickListener(this);
	    // Guidance made of a single space counts as absent, so the icon is hidden for null, empty
	    // or " " guidance.
	    if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
	        infoImage.setVisibility(View.VISIBLE);
	    }
	    else {
	        infoImage.setVisibility(View.GONE);
	    }
	    
	    range = (EditText) root.findViewById(R.id.answerValue);
	    // Pre-filled with the stored value, so reopening the question shows the last saved text.
	    range.setText(answer.getAnswerValue());
	    ok = (Button) root.findViewById(R.id.ok);
	    ok.setOnClickListener(okListener);

        return root;
	}
	
	private void fireEvents(){
	}

	/**
	 * Attached to the info icon only; it shows the guidance in a confirmation dialog titled with
	 * the info string.
	 */
	@Override
	public void onClick(View v) {
		AlertDialogs dialogs = new AlertDialogs();
		dialogs.confirmationDialog(
				context.getResources().getString(R.string.syncScreenInfo), 
				answer.guidanceInfo, context);
	}
}
