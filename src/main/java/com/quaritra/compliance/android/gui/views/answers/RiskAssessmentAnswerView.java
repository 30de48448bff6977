/*
 * Answer view for a risk rating chosen from a risk matrix. The answer value holds two
 * comma-separated codes. Pressing the button registers this view on the application event bus and
 * opens the matrix screen. The RiskMatrixCellSelectedEvent that comes back arrives in
 * onCellSelected, which saves the codes and unregisters. The button text shows the formatted risk
 * level of the stored cell, or the answer text when nothing usable is stored.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.events.RiskMatrixCellSelectedEvent;
import com.quaritra.compliance.android.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.formatters.RiskFormatter;
import com.quaritra.compliance.android.structures.RiskMatrix;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

public class RiskAssessmentAnswerView extends TextAndButtonAnswerView {
	
    private final RiskMatrix matrix = RiskMatrix.getInstance();
	private RiskMatrix.CellInfo cell;
	EventBus eventBus;

	public RiskAssessmentAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
		super(context, answer, question, auditBundle);
	}
	
	@Override
	protected String getButtonText() {
		if (!answer.getAnswerValue().equalsIgnoreCase("")) {
			// Spaces are stripped before splitting, so "3, 2" gives codes 3 and 2. Fewer than two
			// parts falls back to the answer text, and a non-numeric part makes parseInt throw.
			String[] values = answer.getAnswerValue().replaceAll(" ", "").split(",");
			if (values.length < 2) {
				return formatAnswerText();
			}
			int severity = Integer.parseInt(values[0]);
			int likelihood = Integer.parseInt(values[1]);

			// The company's transpose flag is passed along because onCellSelected writes the codes
			// in the opposite order when it is set.
			cell = matrix.getCellForCodes(severity, likelihood, CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed);
			
			return RiskFormatter.formatRiskLevel(cell);
		}
        return formatAnswerText();
	}
	
	@Override
	protected String getAnswerText() {
		return formatAnswerText();
	}

	@Override
	public void resetValue() {
		cell = null;
		saveValue("");
		populateValue();
	}

	@Override
	protected void onButtonClicked() {
		eventBus = CmoApplication.getInstance().getEventBus();
		// Registration must happen before the matrix screen opens so the selection event reaches
		// onCellSelected.
		eventBus.register(this);
		RiskMatrixActivity.startActivity(context);
	}
	
	private void populateValue() {
		if(!answer.isAnswered()) {
			clearValue();
			return;
		}
		String[] values = answer.getAnswerValue().replaceAll(" ", "").split(",");
		if(values.length < 2) {
			clearValue();
			return;
		} else {
			int severity = Integer.parseInt(values[0]);
			int likelihood = Integer.parseInt(values[1]);
			
			// A pair of -1 codes publishes nothing; any other pair shows the formatted cell held
			// in the cell field.
			if (severity != -1 || likelihood != -1) {
				publishValue(RiskFormatter.formatRiskLevel(cell));
			}
		}
	}
	
	private void clearValue() {
		cell = null;
		publishValue(answer.answerText);
	}
	
	@Subscribe
	public void onCellSelected(RiskMatrixCellSelectedEvent e){
		cell = e.getCell();
		// Likelihood comes first when the transposed matrix is used, consequence first otherwise.
		// With nothing selected nothing is saved, but the view still unregisters, so each button
		// press gets exactly one reply.
		if (!e.isNothingSelected()) {
			if (CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed) {
				saveValue(cell!=null?cell.likelihood.code+","+cell.consequence.code:"");
			} else {
				saveValue(cell!=null?cell.consequence.code+","+cell.likelihood.code:"");
			}
			populateValue();
		}
		eventBus.unregister(this);
	}

	@Override
	public void onClick(View v) {		
		AlertDialogs dialogs = new AlertDialogs();
		dialogs.confirmationDialog(
				context.getResources().getString(R.string.syncScreenInfo), 
				answer.guidanceInfo, context);
	}
}
