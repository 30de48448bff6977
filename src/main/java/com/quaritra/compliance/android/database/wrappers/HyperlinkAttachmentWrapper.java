/*
 * Puts an audit-question hyperlink and an action hyperlink behind one Identifiable type, picking
 * the target in each method by testing auditHyperlink for null. Getters and setters read or change
 * the title, link and modified time on the held entity in memory. Nothing reaches storage until
 * save or delete runs, and both go through the matching singleton helper, ActionHyperlinkHelper or
 * AuditHyperlinkHelper.
 */
package com.quaritra.compliance.android.database.wrappers;

import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.utils.Identifiable;

import java.util.Date;

public class HyperlinkAttachmentWrapper implements Identifiable
{
    private final AuditHyperlink auditHyperlink;
    private final ActionHyperlink actionHyperlink;

    public HyperlinkAttachmentWrapper(AuditHyperlink auditHyperlink)
    {
        this.auditHyperlink = auditHyperlink;
        this.actionHyperlink = null;
    }

    public HyperlinkAttachmentWrapper(ActionHyperlink actionHyperlink)
    {
        this.auditHyperlink = null;
        this.actionHyperlink = actionHyperlink;
    }

    @Override
    public Object getId()
    {
        // The two entity types name their id fields differently, auditQuestionHyperlinkId versus
        // actionHyperlinkId.
        return auditHyperlink == null ? actionHyperlink.actionHyperlinkId : auditHyperlink.auditQuestionHyperlinkId;
    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    public String getTitle()
    {
        return auditHyperlink == null ? actionHyperlink.title : auditHyperlink.title;
    }
    public String getHyperlink()
    {
        return auditHyperlink == null ? actionHyperlink.hyperlink : auditHyperlink.hyperlink;
    }

    /**
     * Setters change only the in-memory entity; call save afterwards to persist the change.
     */
    public void setTitle(String title) {
        if (auditHyperlink == null) {
            actionHyperlink.title = title;
        } else {
            auditHyperlink.title = title;
        }
    }

    public void setHyperlink(String hyperlink) {
        if (auditHyperlink == null) {
            actionHyperlink.hyperlink = hyperlink;
        } else {
            auditHyperlink.hyperlink = hyperlink;
        }
    }

    public void setModifiedDateTime(Date modifiedDateTime) {
        if (auditHyperlink == null) {
            actionHyperlink.modifiedDateTime = modifiedDateTime;
        } else {
            this.auditHyperlink.modifiedDateTime = modifiedDateTime;
        }
    }
    /**
     * A hyperlink still flagged isNew is removed from storage outright. An existing one is instead
     * flagged isDeleted, stamped with the current time as modifiedDateTime, and written back, so
     * it remains stored as a deleted record with a fresh timestamp.
     */
    public void delete() {
        if (auditHyperlink == null) {
            ActionHyperlinkHelper hyperlinkHelper = ActionHyperlinkHelper.getInstance();
            if (actionHyperlink.isNew) {
                hyperlinkHelper.delete(actionHyperlink);
            } else {
                actionHyperlink.isDeleted = true;
                actionHyperlink.modifiedDateTime = new Date();
                hyperlinkHelper.createOrUpdate(actionHyperlink);
            }
        } else {
            AuditHyperlinkHelper hyperlinkHelper = AuditHyperlinkHelper.getInstance();
            if (auditHyperlink.isNew) {
                hyperlinkHelper.delete(auditHyperlink);
            } else {
                auditHyperlink.isDeleted = true;
                auditHyperlink.modifiedDateTime = new Date();
                hyperlinkHelper.createOrUpdate(auditHyperlink);
            }
        }
    }

    /**
     * Writes the held entity through its helper's createOrUpdate, the same call delete uses for
     * existing hyperlinks.
     */
    public void save() {
        if (auditHyperlink == null) {
            ActionHyperlinkHelper.getInstance().createOrUpdate(actionHyperlink);
        } else {
            AuditHyperlinkHelper.getInstance().createOrUpdate(auditHyperlink);
        }
    }

    /**
     * Returns the fully qualified class name of the held entity's type, so callers can tell action
     * and audit hyperlinks apart as a string.
     */
    public String getHyperlinkClassName() {
        if (auditHyperlink == null) {
            return ActionHyperlink.class.getName();
        }
        return AuditHyperlink.class.getName();
    }
}
