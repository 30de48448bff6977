/*
 * Static helpers for Reference records, which link an audit question to a dependent action,
 * finding or document. The display helpers branch on dependentReferenceTypeCode to get a label, an
 * icon or a click listener for the target: actions and findings are looked up by dependentGuidId,
 * documents by dependentLongId. The create and delete methods only set flags, ids and timestamps
 * on Reference objects, and none of them writes to the database. The two filters return a new list
 * holding only references whose type is supported, or whose target row can still be found.
 */
package com.quaritra.compliance.android.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.DocumentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.activities.EditActionActivity;
import com.quaritra.compliance.android.gui.activities.FindingActivity;
import com.quaritra.compliance.android.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.android.gui.fragments.EditFindingFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReferenceService {

    /**
     * Returns null for a reference that fails isReferenceValid. Otherwise it loads the target row
     * through the matching helper and returns its display text: the action text, the finding text
     * or the document name. A type code other than these three throws.
     */
    public static String getReferenceText(final Reference reference) {
        if (!isReferenceValid(reference)) return null;

        if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
            return ActionHelper.getInstance().queryForId(reference.dependentGuidId).actionText;
        } else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId())
            return FindingHelper.getInstance().queryForId(reference.dependentGuidId).findingText;
        else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
            return DocumentHelper.getInstance().queryForId(reference.dependentLongId).documentName;
        } else {
            throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");
        }
    }

    /**
     * Returns -1 rather than null when the reference is invalid, so callers must check for that
     * value before using it as a drawable id.
     */
    public static int getReferenceIconResource(final Reference reference){
        if (!isReferenceValid(reference)) return -1;

        if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId())
            return R.drawable.actions_mainscreen;
        else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId())
            return R.drawable.cmo_icon_attention_normal;
        else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId())
            return R.drawable.documents_normal;
        else
            throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");

    }

    /**
     * Only the listener is built here. The permission check and the database lookup run when the
     * view is clicked, so they use the user and data as they are at that moment.
     */
    public static View.OnClickListener getExistingReferenceClickListener(final Reference reference, final Context context) {
        if (!isReferenceValid(reference)) return null;

        if (reference.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent mainIntent = new EditActionActivity.Builder().setActionId(reference.dependentGuidId).buildIntent(context);
                    context.startActivity(mainIntent);
                }
            };
        } else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId()) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the static flag before the permission check, so it is false after any
                    // click, even when the finding is not opened.
                    EditFindingFragment.isNew = false;
                    // Only users with the "AllowViewFinding" right open the finding; others get a
                    // short toast naming the configured custom label for findings.
                    if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewFinding")) {
                        final Intent findingIntent = new FindingActivity.Builder().setFindingId(reference.dependentGuidId).buildIntent(context);
                        context.startActivity(findingIntent);
                    }
                    else {
                        Toast.makeText(context, context.getString(R.string.cannotViewFinding, CustomNames.FINDING.toString()), Toast.LENGTH_SHORT).show();
                    }
                }
            };
        } else if (reference.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId()) {
            return  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the document at click time, so the intent uses its current local path.
                    Document doc = DocumentHelper.getInstance().queryForId(reference.dependentLongId);

                    Intent intent = DocumentsFragment.buildIntent(doc.getLocalPath(), context);
                    // Starting the activity throws ActivityNotFoundException when no installed app
                    // can handle the file's intent; the catch shows a toast instead of crashing.
                    try {
                        context.startActivity(intent);

                    }
                    catch ( ActivityNotFoundException ex)
                    {
                        Toast.makeText(context, context.getResources().getString(R.string.applicationNotFound), Toast.LENGTH_LONG).show();

                    }
                }
            };
        } else {
            throw new IllegalArgumentException("reference type " + reference.dependentReferenceTypeCode + " is not supported now");
        }
    }

    /**
     * Valid means non-null, a non-zero type code and at least one of the two id fields set. It
     * does not check that the set id is the one the type uses: a document reference with only
     * dependentGuidId passes.
     */
    private static boolean isReferenceValid(final Reference reference) {
        return reference != null && reference.dependentReferenceTypeCode != 0 && (reference.dependentGuidId != null || reference.dependentLongId != null);
    }


    /**
     * Builds an unsaved question-to-action link. Both timestamps share one Date, so created equals
     * modified until the next change.
     */
    public static Reference createQuestionToAction(final String questionId, final String actionId) {
        Reference reference = new Reference();
        reference.needsToBeSaved = true;
        reference.isNew = true;
        reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
        reference.dependentReferenceTypeCode = ReferenceTypeCode.ACTION.getId();
        reference.mainGuidId = questionId;
        reference.dependentGuidId = actionId;
        reference.createdDateTime = new Date();
        reference.modifiedDateTime = reference.createdDateTime;

        return reference;
    }

    /**
     * Same shape as the action factory, but the dependent type is FINDING; the finding's GUID goes
     * in dependentGuidId.
     */
    public static Reference createQuestionToFinding(final String questionId, final String findingId) {
        Reference reference = new Reference();
        reference.needsToBeSaved = true;
        reference.isNew = true;
        reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
        reference.dependentReferenceTypeCode = ReferenceTypeCode.FINDING.getId();
        reference.createdDateTime = new Date();
        reference.modifiedDateTime = reference.createdDateTime;
        reference.mainGuidId = questionId;
        reference.dependentGuidId = findingId;

        return reference;
    }

    /**
     * Documents are keyed by a long id, so it goes in dependentLongId and dependentGuidId stays
     * unset.
     */
    public static Reference createQuestionToDocument(final String questionId, final long documentId)
    {
        Reference reference = new Reference();
        reference.needsToBeSaved = true;
        reference.isNew = true;
        reference.mainReferenceTypeCode = ReferenceTypeCode.AUDIT_QUESTION.getId();
        reference.dependentReferenceTypeCode = ReferenceTypeCode.DOCUMENT.getId();
        reference.createdDateTime = new Date();
        reference.modifiedDateTime = reference.createdDateTime;
        reference.mainGuidId = questionId;
        reference.dependentLongId = documentId;

        return reference;
    }

    /**
     * Soft delete: the object is kept and only flagged as deleted and needing a save, with a fresh
     * modified time.
     */
    public static void deleteReference(final Reference reference) {
        reference.needsToBeSaved = true;
        reference.isDeleted = true;
        reference.modifiedDateTime = new Date();
    }

    /**
     * Function return references that are supported for DependentEntity
     * @return references that are supported for DependentEntity
     */

    public static List<Reference> excludeUnsupportedReferences(List<Reference> references){
        // An empty input is returned as the same list instance; a non-empty input always yields a
        // new list.
        if (references.isEmpty())
            return references;

        List<Reference> result = new ArrayList<>();

        for(Reference ref : references){
            // Each reference is kept only when its dependent type reports that it is supported for
            // a dependent entity.
            ReferenceTypeCode typeCode = ReferenceTypeCode.getById(ref.dependentReferenceTypeCode);
            if (typeCode.isSupportedForDependentEntity()){
                result.add(ref);
            }
        }
        return result;
    }

    /**
     * Function used to filter references by their availability for Dependent with parameter 'dependentReferenceTypeCode' and 'dependentGuidId' or 'dependentLongId'
     * @param references list of entities
     * @return available entities's references
     */
    public static List<Reference> excludeUnavailableReferences(List<Reference> references){

        if (references.isEmpty())
            return references;

        List<Reference> result = new ArrayList<>();

        // The three type codes are distinct, so each reference is added at most once. Each kept
        // candidate costs one lookup in its own table, and references of any other type are
        // dropped.
        for(Reference ref : references){

            if (ref.dependentReferenceTypeCode == ReferenceTypeCode.ACTION.getId()
                    && (ActionHelper.getInstance().queryForId(ref.dependentGuidId) != null)){
                result.add(ref);
            }

            if (ref.dependentReferenceTypeCode == ReferenceTypeCode.FINDING.getId() &&
                    (FindingHelper.getInstance().queryForId(ref.dependentGuidId) != null)) {
                result.add(ref);
            }

            if (ref.dependentReferenceTypeCode == ReferenceTypeCode.DOCUMENT.getId() &&
                    (DocumentHelper.getInstance().queryForId(ref.dependentLongId) != null))
                result.add(ref);

        }

        return result;
    }

    /**
     * Applies deleteReference to each element in place; nothing is removed from the list.
     */
    public static void deleteReferences(final List<Reference> attachedReferences) {
        for (final Reference reference : attachedReferences) {
            ReferenceService.deleteReference(reference);
        }
    }


}
