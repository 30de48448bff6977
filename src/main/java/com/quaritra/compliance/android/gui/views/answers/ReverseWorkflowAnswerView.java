/*
 * Button answer that reverses the audit's workflow when pressed. The button starts enabled only
 * while the answer is unanswered. After a successful reversal the view posts an
 * AuditWorkflowInitiatedEvent on the application event bus and disables the button, so it cannot
 * be pressed twice.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.android.exceptions.AuditWorkflowException;
import com.quaritra.compliance.android.services.AuditWorkflowService;

public class ReverseWorkflowAnswerView extends ButtonAnswerView {
	private final AuditBundle auditBundle;
	private final Audit audit;

	public ReverseWorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
		super(context, answer, question, auditBundle);
		this.auditBundle = auditBundle;
		this.audit = auditBundle.getAudit();
		
		button.setEnabled(!answer.isAnswered());
	}
	
	@Override
	protected void onButtonClicked() {
		// run workflow logic
		try {
			AuditWorkflowService.getInstance().reverseAuditWorkflow(auditBundle, answer);

	        CmoApplication.getInstance().getEventBus().post(new AuditWorkflowInitiatedEvent(audit));
			button.setEnabled(false);
		} catch (AuditWorkflowException e) {
			// On failure the service's message resource is shown in an error dialog, and the
			// button stays enabled for another try.
			new AlertDialog.Builder(context)
				.setTitle(R.string.commonError)
				.setMessage(e.getMessageResourceId())
				.setNeutralButton(android.R.string.ok, null)
				.create()
				.show();
		}
	}

}
