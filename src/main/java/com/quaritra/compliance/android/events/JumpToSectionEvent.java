/*
 * Event carrying a target section position and, optionally, the PopupWindow it came from.
 */
package com.quaritra.compliance.android.events;

import android.widget.PopupWindow;

public class JumpToSectionEvent {
    int newPosition;
    PopupWindow sourcePopup;
    /**
     * Delegates with a null popup, so getSourcePopup returns null for events built this way.
     */
    public JumpToSectionEvent(int newPosition){
        this(newPosition, null);
    }

    public JumpToSectionEvent(int newPosition, PopupWindow sourcePopup){
        this.newPosition = newPosition;
        this.sourcePopup = sourcePopup;
    }

    public int getNewPosition(){
        return newPosition;
    }

    public PopupWindow getSourcePopup() {
        return sourcePopup;
    }
}
