/*
 * Offers the auditees available for the bundled group, optionally narrowed to the bundled auditee
 * type, as choices keyed by auditee id, and keeps the selected auditee in the bundle. The
 * constructor builds a type-to-auditees map once, and update reuses it for filtering, so link
 * changes made later in the database are not seen by an existing instance. update also writes the
 * filtered list back into the bundle before returning the map.
 */
package com.quaritra.compliance.android.database.updaters;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuditeeUpdater extends Updater {

    /**
     * Holds only types that have at least one link row and at least one matching auditee; lookups
     * rely on AuditeeType's equals and hashCode.
     */
    private Map<AuditeeType, List<Auditee>> auditiesByType;

    public AuditeeUpdater() {
        fillAuditiesTypes();
    }

    @Override
    protected Map<?, ? extends Identifiable> update(DataBundle data) {
        Group group = GroupHelper.getObjectFromBundle(data);
        // A missing group becomes -1, which sends the lookup down the else branch below.
        long groupId = (group == null) ? -1L : group.groupId;

        List<Auditee> list = new ArrayList<Auditee>();

        list.clear();

        // Group ids from 0 up fetch the logged-in user's auditees for that group; negative ids,
        // including the -1 for no group, fall back to a plain group-id query.
        if (groupId >= 0) {
            list = AuditeeHelper.getInstance().getAuditeeList(CmoApplication.getInstance().getLoggedInUser().userId, groupId);
        } else {
            list = AuditeeHelper.getInstance().getByGroupId(groupId);
        }

        AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(data);
        Map<String, Auditee> map = new HashMap<String, Auditee>();

        // type ids -1 and -2 are pseudo types that do not filter the list
        if(auditeeType != null && auditeeType.auditeeTypeId != -1L && auditeeType.auditeeTypeId != -2L) {
            List<Auditee> auditeesOfType = auditiesByType.get(auditeeType);
            if(auditeesOfType != null) {
                // retainAll compares by Auditee.equals; a type absent from the map, because it had
                // no links or no auditees, empties the list instead.
                list.retainAll(auditeesOfType);
            } else {
                list.clear();
            }
        }

        AuditeeHelper.putListToBundle(data, list);

        // A duplicate auditee id keeps the last auditee seen.
        for(Auditee auditee : list) {
            map.put(auditee.auditeeId, auditee);
        }
        return map;
    }

    private void fillAuditiesTypes() {
        List<AuditeeType> auditeeTypes = AuditeeTypeHelper.getInstance().queryForAll();
        auditiesByType = new HashMap<AuditeeType, List<Auditee>>();
        for(AuditeeType type : auditeeTypes) {
            List<AuditeeAuditeeType> auditeeAuditeeTypes = AuditeeAuditeeTypeHelper.getInstance().getForAuditeeType(type.auditeeTypeId);
            if(auditeeAuditeeTypes == null || auditeeAuditeeTypes.isEmpty()) {
                continue;
            }

            Set<String> auditeeInternalIds = new HashSet<String>();
            for(AuditeeAuditeeType auditeeAuditeeType : auditeeAuditeeTypes) {
                auditeeInternalIds.add(auditeeAuditeeType.auditeeId);
            }
            List<Auditee> auditeesByType = AuditeeHelper.getInstance().queryForIds(auditeeInternalIds);
            if(auditeesByType == null || auditeesByType.isEmpty()) {
                continue;
            }

            auditiesByType.put(type, auditeesByType);
        }
    }

    @Override
    protected void putValue(DataBundle data, Identifiable value) {
        Auditee auditee = (Auditee) value;
        AuditeeHelper.putObjectToBundle(data, auditee);
    }

    @Override
    protected Object getValueId(DataBundle data) {
        Auditee auditee = AuditeeHelper.getObjectFromBundle(data);
        return (auditee == null) ? null : auditee.getId();
    }
}
