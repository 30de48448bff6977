/*
 * Builds a new, unsaved Action for an audit question from a default action. It fills in fixed
 * starting values, the logged-in user and current company from the application, and values copied
 * from the audit, the default action and the question. The object is only built in memory, and the
 * shown code does not save it. The only database read loads the audit's QTemplate to copy its
 * unique template ID.
 */
package com.quaritra.compliance.android.database.mappers;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.gui.utils.DateTimeUtils;

import java.util.Date;
import java.util.UUID;

public class ActionMap {

	public static Action map(AuditQuestion question, DefaultAction dia, Audit audit){
		Action action = new Action();

        CmoApplication app = CmoApplication.getInstance();

		// Each call gets a new random UUID, so mapping the same question twice gives two distinct
		// actions.
		action.actionId = UUID.randomUUID().toString();
        action.isNew = true;
        action.attachmentRequered = false;
        // Due at the end of the current day, as computed by DateTimeUtils.
        action.dueDate = DateTimeUtils.getEndOfDayTime(new Date());
        // Starts with status code 1, zero timezone offset and -1 in the three residual risk codes.
        action.actionStatusCode = 1L;
        action.localTimezoneOffset = 0.0;
        action.rRLikelihoodCode = -1;
        action.rRConsequenceCode = -1;
        action.residualRiskCode = -1;
        // The logged-in user is both creator and responsible user, and the workflow comes from the
        // company; both results are dereferenced directly.
        action.createdByUserId = app.getLoggedInUser().userId;
        action.responsibleUserId = app.getLoggedInUser().userId;
        action.actionWorkflowId = app.getCompany().defaultActionWorkflowId;

        // audit based values
        action.groupId = audit.groupId;
        action.auditeeId = audit.auditeeId;
        action.companyId = audit.companyId;
        // The responsible company is taken from the audit, not from the application's current
        // company.
        action.responsibleCompanyId = audit.companyId;
        action.latitude = audit.latitude;
        action.longitude = audit.longitude;
        action.x = audit.x;
        action.y = audit.y;
        action.z = audit.z;

        // defaultAction based values
        action.actionText = dia.defaultActionText;
        action.actionCategoryId = dia.actionCategoryId;

		// question based values
        action.auditQuestionId = question.auditQuestionId;
		action.auditQuestionId = question.auditQuestionId;
        action.questionId = question.questionId;
        // The looked-up template is cast and dereferenced without a null check, so
        // audit.qTemplateId has to match a stored QTemplate.
        action.auditUniqueQTemplateId = ((QTemplate) QTemplateHelper.getInstance().queryForId(audit.qTemplateId)).uniqueTemplateId;

		// One Date is used for both fields, so the created and modified times are equal.
		Date now = new Date();
		action.createdDateTime = now;
		action.modifiedDateTime = now;
		
		return action;
	}
}
