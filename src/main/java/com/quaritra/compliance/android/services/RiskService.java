/*
 * Turns actual or potential severity answers on incident audits into IncidentLossTypeRisk records,
 * and maps consequence and likelihood codes to a risk score. getIncidentLossTypeRisk checks the
 * answer type, then returns null unless the question's section has a loss type and the audit uses
 * loss types. Otherwise it reuses the risk held in the bundle's map under the answer id, or builds
 * a new one. The answer value is JSON that Gson parses into
 * SeverityAnswerView.SeverityAnswerValue; its consequence and likelihood codes fill either the
 * actual or the potential side of the risk.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.Consequence;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.Likelihood;
import com.quaritra.compliance.android.database.entities.RiskScore;
import com.quaritra.compliance.android.database.helpers.ConsequenceHelper;
import com.quaritra.compliance.android.database.helpers.LikelihoodHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.RiskScoreHelper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.gui.views.answers.SeverityAnswerView;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class RiskService {

    public static IncidentLossTypeRisk getIncidentLossTypeRisk(final AuditAnswerWrapper answerWrapper){

        // only actual (64) or potential (65) severity
        if (!(answerWrapper.answerTypeCode == AnswerType.ACTUAL_SEVERITY ||
                answerWrapper.answerTypeCode == AnswerType.POTENTIAL_SEVERITY))
            {
            throw new IllegalArgumentException("incorrect answer type. Need only actual or potential severity");
            }

        // A section with a null or empty loss type id gets no risk record.
        if (Strings.isNullOrEmpty(QSectionHelper.getInstance()
                .getLossTypeId(answerWrapper.getQuestion().getSection().qSectionId).lossTypeID))
            return null;

        if (!answerWrapper.getQuestion().getSection().getBundle().getAudit().isIncidentWithLossTypes)
            return null;


        // Counts as filled when the JSON string is neither null nor empty.
        boolean isAnswerFilled = !Strings.isNullOrEmpty(answerWrapper.getAnswerValue());

        IncidentLossTypeRisk incident = answerWrapper.getQuestion().getSection().getBundle()
                .getIncidentLossTypeRisksByAnswers().get(answerWrapper.auditAnswerId);

        // Three cases: filled with no existing risk builds a new one; filled with an existing risk
        // overwrites it in place; unfilled returns whatever the map held, possibly null. A new
        // risk is only returned and is not put into the bundle's map here.
        if (isAnswerFilled && incident == null) {
            incident = createNewIncidentLossTypeRisk(answerWrapper);
        }
        else if (isAnswerFilled)
            fillIncidentWithValues(incident, answerWrapper);

        return incident;
    }

    /**
     * Any code other than ACTUAL_SEVERITY maps to PotentialRisk; callers reach this only after the
     * type check above.
     */
    private static IncidentLossTypeRisk.IncidentRiskType  getIncidentRiskType(final AuditAnswerWrapper answerWrapper){
        return  answerWrapper.answerTypeCode == AnswerType.ACTUAL_SEVERITY ?
                IncidentLossTypeRisk.IncidentRiskType.ActualRisk : IncidentLossTypeRisk.IncidentRiskType.PotentialRisk;

    }

    /**
     * Only the side that matches the answer type is overwritten, so updating an actual answer
     * leaves any potential values unchanged.
     */
    private static void fillIncidentWithValues(IncidentLossTypeRisk incident, final AuditAnswerWrapper answerWrapper){
        Gson gson = new Gson();
        SeverityAnswerView.SeverityAnswerValue answerValue = gson
                .fromJson(answerWrapper.getAnswerValue(), SeverityAnswerView.SeverityAnswerValue.class);

        // Gson gives null when the stored JSON is the literal null.
        if (answerValue == null)
            throw new IllegalStateException("answer's value have invalid structure. " +
                    "Must be equal with SeverityAnswerView.SeverityAnswerValue");

        if (RiskService.getIncidentRiskType(answerWrapper) == IncidentLossTypeRisk.IncidentRiskType.ActualRisk) {
            incident.actualConsequence = answerValue.consequenceCode;
            incident.actualLikelihood = answerValue.likelihoodCode;
        }
        else
        {
            incident.potentialConsequence = answerValue.consequenceCode;
            incident.potentialLikelihood = answerValue.likelihoodCode;
        }
    }

    private static IncidentLossTypeRisk createNewIncidentLossTypeRisk(final AuditAnswerWrapper answerWrapper)
    {
        IncidentLossTypeRisk.IncidentRiskType riskType = RiskService.getIncidentRiskType(answerWrapper);
        IncidentLossTypeRisk.Builder builder = new IncidentLossTypeRisk.Builder()
                .setRiskType(riskType)
                .setCompanyId(CmoApplication.getInstance().getCompany().companyId)
                .setAuditId(answerWrapper.auditId)
                .setLossType(QSectionHelper.getInstance()
                        .getLossTypeId(answerWrapper.getQuestion().getSection().qSectionId).lossTypeID);

        Gson gson = new Gson();
        SeverityAnswerView.SeverityAnswerValue answerValue = gson
                .fromJson(answerWrapper.getAnswerValue(), SeverityAnswerView.SeverityAnswerValue.class);

        // On the actual side, likelihood is set only when isShowLikelihoodAfterConsequence is
        // true; on the potential side it is always set. The update path above sets likelihood
        // without checking that flag.
        if (riskType == IncidentLossTypeRisk.IncidentRiskType.ActualRisk) {
            builder.setActualConsequence(answerValue.consequenceCode);

            if (answerValue.isShowLikelihoodAfterConsequence)
                builder.setActualLikelihood(answerValue.likelihoodCode);

        }
        else {
            builder.setPotentialConsequence(answerValue.consequenceCode);
            builder.setPotentialLieklihood(answerValue.likelihoodCode);
        }

        return builder.build();
    }


    /**
     * Converts each code to its row, then looks up the score by the two row ids. For example,
     * consequence code 3 and likelihood code 2 resolve to their rows' consequenceId and
     * likelihoodId, and that pair selects the RiskScore.
     */
    public static RiskScore getRiskScoreByConsequenceAndLikelihoodCodes(final int consequenceCode, final int likelihoodCode)
    {
        Consequence consequence = ConsequenceHelper.getInstance().getByCode(consequenceCode);
        Likelihood likelihood = LikelihoodHelper.getInstance().getByCode(likelihoodCode);

        return RiskScoreHelper.getInstance().getByConsequenceAndLikelihood(consequence.consequenceId, likelihood.likelihoodId);
    }

}
