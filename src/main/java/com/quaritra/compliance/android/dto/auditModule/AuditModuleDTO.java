/*
 * Bundles one audit with the arrays of related records that arrive under the SerializedName keys,
 * and stores them through the inherited saveInDb. The single audit is created or updated, each
 * array is written in bulk by a DAO for its element type, and fields Gson leaves null are skipped.
 * Write order follows the reflection order of the declared fields, not any order defined here.
 */
package com.quaritra.compliance.android.dto.auditModule;

import com.quaritra.compliance.android.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditLostTime;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.entities.TestSample;
import com.quaritra.compliance.android.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

public class AuditModuleDTO extends BaseStructureDto {

    /**
     * The only non-array field, so it is the only one saved with createOrUpdate rather than in
     * bulk.
     */
    @SerializedName("Audit")
    public Audit audit;

    /**
     * A new field here joins the save automatically if it is public and non-static and its class,
     * or its element class, is one CMOBaseDaoImpl can be built for.
     */
    @SerializedName("AuditCustomField")
    public AuditCustomField[] auditCustomField;

    @SerializedName("AuditLostTime")
    public AuditLostTime[] auditLostTime;

    @SerializedName("AuditPartyInvolved")
    public AuditPartyInvolved[] auditPartyInvolved;

    @SerializedName("TestSample")
    public TestSample[] testSample;

    @SerializedName("AuditAnswer")
    public AuditAnswer[] auditAnswer;

    @SerializedName("AuditQuestion")
    public AuditQuestion[] auditQuestion;

    @SerializedName("AuditConfidentialUser")
    public AuditConfidentialUser[] auditConfidentialUser;

    @SerializedName("AuditQCategory")
    public AuditQCategory[] auditQCategory;

    @SerializedName("AuditClassCategory")
    public AuditClassCategory[] auditClassCategory;

    /**
     * The JSON key says question attachments, but the DAO is chosen by the element type, so these
     * rows go to AuditAttachment.
     */
    @SerializedName("AuditQuestionAttachments")
    public AuditAttachment[] auditAttachments;

    /**
     * Same for AuditHyperlink rows, which arrive under the AuditQuestionHyperlinks key.
     */
    @SerializedName("AuditQuestionHyperlinks")
    public AuditHyperlink[] auditHyperlinks;

    @SerializedName("AuditQSection")
    public AuditQSection[] auditQSection;

    @SerializedName("AuditWorkflowClassCategory")
    public AuditWorkflowClassCategory[] auditWorkflowClassCategory;

    @SerializedName("AuditorQSectionAuditQSection")
    public AuditorQSectionAuditQSection[] auditorQSectionAuditQSection;

    @SerializedName("AttachmentPinpoint")
    public AttachmentPinpoint[] attachmentPinpoint;

    @SerializedName("IncidentLossTypeRisk")
    public IncidentLossTypeRisk[] incidentLossTypeRisk;

    @SerializedName("Reference")
    public Reference[] reference;

}
