/*
 * Shows the logged-in user's roles as one comma-separated line in a drop-down popup anchored to a
 * view. The role list is fetched on the first click and cached in a field for every later click. A
 * new popup window is built only when none is currently showing, so a click while it is open does
 * nothing.
 */
package com.quaritra.compliance.android.gui.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;

import java.util.List;

public class RolesClickListener implements View.OnClickListener {
    private final Context context;
    private final View anchor;
    private PopupWindow popupWindow;
    /**
     * Loaded lazily on the first click and not refreshed afterwards.
     */
    private List<SpecificRole> roles;

    public RolesClickListener(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    @Override
    public void onClick(View v) {
        if (roles == null) {
            roles = SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);
        }
        // Prevents a second popup from being stacked on one that is already open.
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = createPopupWindow(roles);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
            // Together with the background drawable set above, this lets a touch outside the popup
            // dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(anchor);
        }
    }

    private PopupWindow createPopupWindow(List<SpecificRole> roles) {
        StringBuilder rolesStr = new StringBuilder();
        // Requires a non-empty list, because get(0) throws IndexOutOfBoundsException on an empty
        // one. For roles A, B and C the loop produces "A, B, C".
        rolesStr.append(roles.get(0).roleName);
        for (int i = 1; i < roles.size(); i++) {
            rolesStr.append(", ");
            rolesStr.append(roles.get(i).roleName);
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout's root must be a TextView for this cast to succeed; it is inflated without a
        // parent because PopupWindow hosts it.
        TextView popupView = (TextView) layoutInflater.inflate(R.layout.popup_roles, null);
        popupView.setText(rolesStr.toString());
        return new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
