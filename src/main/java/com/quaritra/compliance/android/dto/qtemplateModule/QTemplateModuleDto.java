/*
 * Carries one complete question template as Gson reads it from JSON: a single QTemplate object and
 * 38 arrays of related rows covering answers, questions, sections, categories, roles, projections,
 * default findings and actions, and leading links. Nothing here joins the arrays, and each is a
 * flat list under its own key, so code that stores or uses them must match rows to the template
 * and to each other. A key missing from the payload, or a JSON null, leaves that field null, so
 * every array needs a null check before iterating.
 */
package com.quaritra.compliance.android.dto.qtemplateModule;

import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AnswerClassCategory;
import com.quaritra.compliance.android.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.android.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.android.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.android.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.android.database.entities.AuditeeQTemplate;
import com.quaritra.compliance.android.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.FindingRecommendation;
import com.quaritra.compliance.android.database.entities.GroupQTemplate;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.android.database.entities.QTemplateFindingCategory;
import com.quaritra.compliance.android.database.entities.QTemplateProjection;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateResponsibleRolesToAction;
import com.quaritra.compliance.android.database.entities.QTemplateRolesPermissions;
import com.quaritra.compliance.android.database.entities.QTemplateUser;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.QuestionActionCategory;
import com.quaritra.compliance.android.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.android.database.entities.QuestionComments;
import com.quaritra.compliance.android.database.entities.QuestionDocument;
import com.quaritra.compliance.android.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.android.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.android.database.entities.QuestionQCategory;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.quaritra.compliance.android.database.entities.TemplateAuditFilterStatus;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class QTemplateModuleDto extends BaseStructureDto {

    /**
     * This is the only non-array field, so a payload carrying a JSON array under this key makes
     * Gson fail to parse the whole object.
     */
    @SerializedName("QTemplate")
    public QTemplate qTemplate;

    /**
     * Keys are singular, as in "Answer", yet each value must be a JSON array. A single object
     * under such a key makes Gson throw instead of wrapping it in a one-element array.
     */
    @SerializedName("Answer")
    public Answer[] answer;

    @SerializedName("Question")
    public Question[] question;

    @SerializedName("AnswerExcludedRole")
    public AnswerExcludedRole[] answerExcludedRole;

    @SerializedName("QSectionQTemplateCategory")
    public QSectionQTemplateCategory[] qSectionQTemplateCategory;

    @SerializedName("GroupQTemplate")
    public GroupQTemplate[] groupQTemplates;

    @SerializedName("AuditeeQTemplate")
    public AuditeeQTemplate[] auditeeQTemplate;

    @SerializedName("AuditeeTypeQTemplate")
    public AuditeeTypeQTemplate[] auditeeTypeQTemplates;

    @SerializedName("QuestionFindingCategory")
    public QuestionFindingCategory[] questionFindingCategory;

    @SerializedName("QuestionQCategory")
    public QuestionQCategory[] questionQCategory;

    @SerializedName("QTemplateUser")
    public QTemplateUser[] qTemplateUser;

    @SerializedName("AnswerDefaultFinding")
    public AnswerDefaultFinding[] answerDefaultFinding;

    @SerializedName("AnswerDefaultAction")
    public AnswerDefaultAction[] answerDefaultAction;

    @SerializedName("QSectionQTemplateClass")
    public QSectionQTemplateClass[] qSectionQTemplateClass;

    @SerializedName("QTemplateActionCategory")
    public QTemplateActionCategory[] qTemplateActionCategory;

    @SerializedName("QTemplateResponsibleRolesToAction")
    public QTemplateResponsibleRolesToAction[] qTemplateResponsibleRolesToAction;

    @SerializedName("DefaultAction")
    public DefaultAction[] defaultAction;

    /**
     * The key is the singular "QuestionComment" while the element type is QuestionComments, and
     * the key string, not the type name, must match the payload.
     */
    @SerializedName("QuestionComment")
    public QuestionComments[] questionComment;

    @SerializedName("TemplateAuditFilterStatus")
    public TemplateAuditFilterStatus[] templateAuditFilterStatus;

    @SerializedName("NonCompliance")
    public NonCompliance[] nonCompliance;

    @SerializedName("FindingRecommendation")
    public FindingRecommendation[] findingRecommendation;

    @SerializedName("QuestionActionCategory")
    public QuestionActionCategory[] questionActionCategory;

    @SerializedName("AnswerClassCategory")
    public AnswerClassCategory[] answerClassCategory;

    /**
     * Keys with an underscore, like this one, differ from their element type names, which drop it.
     * A key written like the type name would match nothing and leave the array null.
     */
    @SerializedName("QTemplate_QTemplateCategory")
    public QTemplateQTemplateCategory[] qTemplateQTemplateCategory;

    /**
     * Rows under the key "QTemplate_QTemplateType" are read into QTemplateQTemplateClass, so the
     * key and the element class use different words.
     */
    @SerializedName("QTemplate_QTemplateType")
    public QTemplateQTemplateClass[] qTemplateQTemplateType;

    @SerializedName("QuestionGroupClassCategory")
    public QuestionGroupClassCategory[] questionGroupClassCategory;

    @SerializedName("QSection")
    public QSection[] qSection;

    @SerializedName("RoleSetItem")
    public RoleSetItem[] roleSetItems;

    @SerializedName("QTemplateFindingCategory")
    public QTemplateFindingCategory[] qTemplateFindingCategory;

    /**
     * Stage and zero-stage projection links arrive under separate keys and stay in separate arrays
     * here.
     */
    @SerializedName("EventTemplateStage_QTemplateProjection")
    public EventTemplateStageQTemplateProjection[] eventTemplateStageQTemplateProjections;

    @SerializedName("EventTemplateZeroStage_QTemplateProjection")
    public EventTemplateZeroStageQTemplateProjection[] eventTemplateZeroStageQTemplateProjections;

    /**
     * Projections and their question and section restrictions arrive as three separate flat
     * arrays, and nothing in this class nests the restrictions under a projection.
     */
    @SerializedName("QTemplateProjection")
    public QTemplateProjection[] qTemplateProjections;

    @SerializedName("QTemplateProjection_QuestionRestriction")
    public QTemplateProjectionQuestionRestriction[] qTemplateProjectionQuestionRestrictions;

    @SerializedName("QTemplateProjection_QSectionRestriction")
    public QTemplateProjectionQSectionRestriction[] qTemplateProjectionQSectionRestrictions;

    @SerializedName("QTemplateRolesPermissions")
    public QTemplateRolesPermissions[] qTemplateRolesPermissions;

    @SerializedName("QuestionAuditeeType")
    public QuestionAuditeeType[] questionAuditeeType;

    @SerializedName("QuestionDocument")
    public QuestionDocument[] questionDocument;

    @SerializedName("QuestionLeadingQuestion")
    public QuestionLeadingQuestion[] questionLeadingQuestion;

    @SerializedName("AnswerLeadingAnswer")
    public AnswerLeadingAnswer[] answerLeadingAnswer;

}
