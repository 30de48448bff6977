package com.quaritra.compliance.android.gui.formatters;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;

import java.util.List;

/* This class is to format the current user's roles. */

public class RolesFormatter {

    /**
     * The current user's role names, one per line. No roles give an empty string.
     */
    public static String formatRoles() {
        List<SpecificRole> roles = SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);
        StringBuilder rolesStr = new StringBuilder();
        for (SpecificRole role : roles) {
            if (rolesStr.length() > 0) {
                rolesStr.append("\n");
            }
            rolesStr.append(role.roleName);
        }
        return rolesStr.toString();
    }
}
