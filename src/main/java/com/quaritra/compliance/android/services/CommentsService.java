/*
 * Lets comment screens handle action comments and finding comments through the single
 * UniversalComment type. The entity type from CommentsFragment decides which database helper loads
 * the comments for an owner id and which entity class a new comment is built from. Any other type
 * raises IllegalStateException in both methods.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.FindingComments;
import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.android.gui.fragments.CommentsFragment;
import com.quaritra.compliance.android.interfaces.UniversalComment;

import java.util.ArrayList;
import java.util.List;

public class CommentsService {

    public static List<UniversalComment> getCommentsByOwnerId(String ownerId, CommentsFragment.CommentsEntityType type){
        List<UniversalComment> list = new ArrayList<UniversalComment>();
        if (type == CommentsFragment.CommentsEntityType.ACTION) {
            // The loop copies into a fresh list because a List<ActionComments> cannot be returned
            // as a List<UniversalComment> directly; an owner with no comments yields an empty
            // list.
            List<ActionComments> comments = ActionHistoryCommentsHelper.getInstance().select(ownerId);
            for (ActionComments comment : comments) {
                list.add(comment);
            }
        } else if (type == CommentsFragment.CommentsEntityType.FINDING){
            List<FindingComments> comments = FindingCommentsHelper.getInstance().getByFindingId(ownerId);
            for (FindingComments comment : comments) {
                list.add(comment);
            }
        } else {
            throw new IllegalStateException("unsupported type of comments");
        }
        return list;
    }

    /**
     * Only builds a new entity of the matching class; nothing is stored here, so the caller fills
     * it in and persists it.
     */
    public static UniversalComment createComment(CommentsFragment.CommentsEntityType type){
        if (type == CommentsFragment.CommentsEntityType.ACTION) {
            return new ActionComments();
        } else if(type == CommentsFragment.CommentsEntityType.FINDING){
            return new FindingComments();
        } else {
            throw new IllegalStateException("unsupported comments type");
        }
    }
}
