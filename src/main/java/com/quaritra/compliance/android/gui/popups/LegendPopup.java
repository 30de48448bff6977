/*
 * Popup tied to a parent view group. show() returns at once when the parent is null; otherwise it
 * reads the parent's screen position into a two-element array and ignores a NullPointerException
 * from that lookup.
 */
package com.quaritra.compliance.android.gui.popups;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class LegendPopup extends PopupWindow {

    private final ViewGroup parent;

    public LegendPopup(Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
    }

    public void show() {
        if (parent == null) {
            return;
        }
        int[] xPosAbsolute = new int[2];
        try {
            parent.getLocationOnScreen(xPosAbsolute);
        } catch (NullPointerException ex) {
        }
    }
}
