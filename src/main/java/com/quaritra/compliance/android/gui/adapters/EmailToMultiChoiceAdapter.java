/*
 * Keeps the checked "email to" users in a shared DataBundle in step with the group and auditee
 * chosen there. update reads both from the bundle and decides whether the pair changed since the
 * last call, or whether this is the first call. On a change it reloads the checked users for that
 * pair, or empties the list when no auditee is chosen. The list is written back under the checked
 * key on every call.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.ArrayList;

/**
 * DataBundle should have the selected Auditee and Group; checked users are stored under the checked key.
 * */
public class EmailToMultiChoiceAdapter extends UsersMultiChoiceAdapter{
    private final String checkedKey;
    private Long groupId;
    private String auditeeId;
    private Boolean updated = false;

    public EmailToMultiChoiceAdapter(Context context, DataBundle dataBundle, String checkedValuesKey) {
        super(context, dataBundle, checkedValuesKey);
        checkedKey = checkedValuesKey;
    }

    @Override
    public void update() {
        UserHelper userHelper = UserHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);

        Boolean needsToRecalculate = needToRecalculate(group, auditee);

        // Assumes a group is present whenever an auditee is, since group.groupId is read without a
        // check.
        if(needsToRecalculate && auditee != null) {
            checkedUsers = userHelper.getCheckedEmailToUsers(group.groupId, auditee.auditeeId);
        } else if(needsToRecalculate && auditee == null){
            checkedUsers = new ArrayList<>();
        }
        // Written even when nothing was recalculated, so the bundle always holds the current
        // selection.
        dataBundle.putList(checkedKey, checkedUsers);
    }

    private Boolean needToRecalculate(Group group, Auditee auditee) {
        // True on the first call, or when the group or auditee differs from the last remembered
        // pair in either direction, including set to unset. Example: auditee "A" then "A" again
        // gives false and keeps the list; "A" then none gives true and clears it.
        Boolean needsToRecalculate = !updated
                || ((group == null && groupId != null)
                    || (group != null && (groupId == null || group.groupId != groupId)))
                || ((auditee == null && auditeeId != null)
                    || (auditee != null && !auditee.auditeeId.equals(auditeeId)));

        if(!updated) {
            updated = true;
        }

        // The remembered pair is updated only on a change, so the next call compares against the
        // last pair that triggered a reload.
        if(needsToRecalculate) {
            groupId = group == null ? null : group.groupId;
            auditeeId = auditee != null ? auditee.auditeeId : null;
        }

        return needsToRecalculate;
    }
}
