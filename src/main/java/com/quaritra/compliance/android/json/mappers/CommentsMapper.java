/*
 * Converts comments between any UniversalComment and the SerializableComment JSON entity, and from
 * that entity into an ActionComments row. Java picks the overload by argument type. The reverse
 * direction always yields ActionComments, whatever kind of comment was serialized.
 */
package com.quaritra.compliance.android.json.mappers;

import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.quaritra.compliance.android.json.entities.SerializableComment;

public class CommentsMapper {
    /**
     * Each value is read through the interface getters, so any implementation of UniversalComment
     * can be serialized.
     */
    public static SerializableComment map(UniversalComment actionComment){

        SerializableComment serializableComment = new SerializableComment();
        serializableComment.commentId = actionComment.getId();
        serializableComment.createdDateTime = actionComment.getCreateDateTime();
        serializableComment.logDateTime = actionComment.getLogDateTime();
        serializableComment.note = actionComment.getNote();
        serializableComment.userId = actionComment.getUserId();
        serializableComment.ownerId=actionComment.getOwnerId();

        return serializableComment;
    }

    public static ActionComments map(SerializableComment serializableComment){
        ActionComments actionComments = new ActionComments();
        actionComments.actionCommentId = serializableComment.commentId;
        // The comment's ownerId becomes the action id: on the way back every owner is treated as
        // an action.
        actionComments.actionId=serializableComment.ownerId;
        actionComments.createdDateTime=serializableComment.createdDateTime;
        actionComments.logDateTime=serializableComment.logDateTime;
        actionComments.userId=serializableComment.userId;
        actionComments.note=serializableComment.note;
        return actionComments;
    }
}
