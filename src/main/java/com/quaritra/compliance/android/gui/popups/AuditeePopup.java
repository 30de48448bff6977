/*
 * Focusable popup that shows an auditee's name with a details entry and is dismissed by touches
 * outside it. Clicking the details entry replaces the activity's container with that auditee's
 * details fragment and then closes the popup. show() places the popup next to the parent view:
 * below it when the parent starts in the upper half of the screen, and above it otherwise.
 */
package com.quaritra.compliance.android.gui.popups;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.gui.fragments.AuditeeDetailsFragment;

public class AuditeePopup extends PopupWindow {

    private final ViewGroup parent;
    private View root;

    public AuditeePopup(View contentView, Auditee auditee, ViewGroup parent, FragmentActivity activity) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.root = contentView;
        this.parent = parent;
        setFocusable(true);
        // A non-null background, even a transparent one, lets outside touches dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        update();
        setOutsideTouchable(true);
        setTouchable(true);
        handlePopupItemsClick(activity, auditee);
    }

    private void handlePopupItemsClick(FragmentActivity activity, Auditee auditee) {
        final View.OnClickListener listener = new View.OnClickListener() {
            // The fragment manager is captured once, when the listener is created.
            FragmentManager fragmentManager = activity.getSupportFragmentManager();

            @Override
            public void onClick(View view) {
                // Only the details entry gets this listener, so the id check filters for it.
                if (view.getId() == R.id.popupDetails) {
                    AuditeeDetailsFragment.replaceWithFragment(fragmentManager, R.id.container, auditee.auditeeId);
                    dismiss();
                }
            }
        };
        final TextView header = (TextView) root.findViewById(R.id.popupHeader);
        header.setText(auditee.auditeeName);
        root.findViewById(R.id.popupDetails).setOnClickListener(listener);
    }

    public void show() {
        // With no parent to measure against, the popup is simply not shown.
        if (parent == null) {
            return;
        }
        int[] xPosAbsolute = new int[2];
        try {
            parent.getLocationOnScreen(xPosAbsolute);
        } catch (NullPointerException ex) {
            // If the location lookup throws, the popup is not shown either.
            return;
        }
        Rect popupRect = new Rect();
        popupRect.top = xPosAbsolute[1];
        popupRect.bottom = popupRect.top + parent.getHeight();
        // Uses the full display height in pixels as the reference for the upper-half test.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // below the parent in the upper half of the screen, above it otherwise
        if (popupRect.top < screenHeight / 2) {
            // For a parent with top 300 and height 100 on a 2000-pixel screen, 300 is below 1000,
            // so the popup's top edge sits at y 400, which is the parent's bottom.
            showAtLocation(parent, Gravity.TOP | Gravity.START, 0, popupRect.bottom);
        } else {
            // For a parent with top 1500 on a 2000-pixel screen, the offset of 500 from the bottom
            // puts the popup's bottom edge at the parent's top.
            showAtLocation(parent, Gravity.BOTTOM | Gravity.START, 0, screenHeight - popupRect.top);
        }
    }
}
