/*
 * Wraps either a media attachment or a hyperlink behind one Identifiable type, so one list can
 * hold both kinds. Each constructor fills one field and leaves the other null, and every method
 * chooses its target by testing mediaAttach for null. Equality and hash code rest only on getId,
 * so two wrappers with the same id are equal. Media-only getters throw when the wrapper holds a
 * hyperlink, so callers check isHyperlink first.
 */
package com.quaritra.compliance.android.database.wrappers;

import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.quaritra.compliance.android.utils.Identifiable;
import com.google.common.base.Objects;

import java.util.Date;

public class AttachmentWrapper implements Identifiable {
    private final MediaAttach mediaAttach;
    private final Hyperlink hyperlink;

    public AttachmentWrapper(MediaAttach mediaAttach) {
        this.mediaAttach = mediaAttach;
        this.hyperlink = null;
    }

    public AttachmentWrapper(Hyperlink hyperlink) {
        this.hyperlink = hyperlink;
        this.mediaAttach = null;
    }

    @Override
    public String getId() {
        return mediaAttach == null ? hyperlink.getHyperlinkId() : mediaAttach.getAttachmentId();
    }

    @Override
    public String toString() {
        return mediaAttach == null ? hyperlink.toString() : mediaAttach.toString();
    }


    /**
     * Hashes only the id so that it stays consistent with equals; Guava's Objects.hashCode also
     * accepts a null id.
     */
    public int hashCode() {
        return Objects.hashCode(getId());
    }

    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain
        // AttachmentWrapper, keeping equals symmetric.
        if ((that == null) || (this.getClass() != that.getClass())) {
            return false;
        }

        AttachmentWrapper thatObj = (AttachmentWrapper) that;
        return Objects.equal(this.getId(), thatObj.getId());
    }


    /**
     * Valid only for media attachments; for a hyperlink it throws the NullPointerException built
     * by isHyperlinkNotCalled, and the same holds for the two getters below.
     */
    public int getAttachmentTypeCode() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }

        return mediaAttach.getAttachmentTypeCode();
    }

    public String getLocalFilePath() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }

        return mediaAttach.getLocalFilePath();
    }

    public Date getModifiedDateTime() {
        if (mediaAttach == null) {
            throw isHyperlinkNotCalled();
        }

        return mediaAttach.getModifiedDateTime();
    }

    public boolean isHyperlink() {
        return hyperlink != null;
    }

    /**
     * Mirror of the media getters: throws when the wrapper holds a media attachment instead of a
     * hyperlink.
     */
    public String getHyperlink() {
        if (hyperlink == null) {
            throw isHyperlinkNotCalled();
        }

        return hyperlink.getHyperlink();
    }

    public void setModifiedDateTime(Date modifiedDateTime) {
        if (mediaAttach == null) {
            hyperlink.setModifiedDateTime(modifiedDateTime);
        } else {
            mediaAttach.setModifiedDateTime(modifiedDateTime);
        }
    }

    /**
     * Sets the deleted flag on whichever item is held and then persists it at once through save.
     */
    public void markAsDeleted(boolean deleted) {
        if (mediaAttach == null) {
            hyperlink.markAsDeleted(deleted);
        } else {
            mediaAttach.markAsDeleted(deleted);
        }
        save();
    }

    /**
     * Returns without action when neither field is set.
     */
    public void delete() {
        if (mediaAttach == null) {
            if (hyperlink == null) {
                return;
            } else {
                hyperlink.delete();
            }
        } else {
            mediaAttach.delete();
        }
    }

    public void save() {
        if (mediaAttach == null) {
            hyperlink.save();
        } else {
            mediaAttach.save();
        }
    }

    public MediaAttach getMediaAttach() {
        return mediaAttach;
    }

    public Hyperlink getHyperlinkAttachWrapper() {
        return hyperlink;
    }

    /**
     * Returns the held item's getId cast to String; the cast throws ClassCastException if that id
     * is not a String.
     */
    public String getActionId() {
        if (mediaAttach == null) {
            return (String) hyperlink.getId();
        } else {
            return (String) mediaAttach.getId();
        }
    }

    /**
     * Builds the exception rather than throwing it, so each guard can write throw
     * isHyperlinkNotCalled() and the compiler sees the method ends there.
     */
    private NullPointerException isHyperlinkNotCalled() {
        return new NullPointerException("call isHyperlink() first");
    }

	public String getMediaClassName() {
		return mediaAttach == null ? hyperlink.getHyperlinkClassName() : mediaAttach.getAttachmentClassName();
	}
}
