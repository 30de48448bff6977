/*
 * Fills the multi-choice user list from the group and auditee held in the shared bundle, passing
 * the application's reporter setting to the user query.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.utils.DataBundle;

public class PartyInvolvedMultiChoiceAdapter extends UsersMultiChoiceAdapter {

    public PartyInvolvedMultiChoiceAdapter(Context context, DataBundle dataBundle, String tag) {
        super(context, dataBundle, tag);
    }

    @Override
    public void update() {
        UserHelper userHelper = UserHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        // Without an auditee the current users are left unchanged; with one, the group is expected
        // in the bundle too.
        if (auditee != null) {
            setUsers(userHelper.getUsers(Long.valueOf(group.groupId),
                    auditee.auditeeId,
                    ApplicationSettings.getInstance(context).isInvolvedPartIsReporter(),
                    0));
        }


    }

}
