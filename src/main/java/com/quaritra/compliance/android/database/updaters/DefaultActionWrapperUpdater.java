/*
 * Builds the default actions offered for the bundled Action, wrapping each in a
 * DefaultActionWrapper and keying them by the wrapper's id. Whether an Audit is in the bundle
 * decides the source: without one, standalone defaults are selected for the Action; with one,
 * defaults matching its question and action category are used. A selection is not written back and
 * no current id is reported.
 */
package com.quaritra.compliance.android.database.updaters;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.android.database.helpers.StandaloneDefaultActionHelper;
import com.quaritra.compliance.android.database.wrappers.DefaultActionWrapper;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultActionWrapperUpdater extends Updater {
    @Override
    protected Map<?, ? extends Identifiable> update(DataBundle data) {
        Audit audit = AuditHelper.getObjectFromBundle(data);
        Action questionPath = ActionHelper.getObjectFromBundle(data);
        List<DefaultActionWrapper> wrapperList = new ArrayList<DefaultActionWrapper>();
        // Only the Audit's presence matters here, not its content; the Action is passed to either
        // helper unchanged.
        if(audit == null){
            List<StandaloneDefaultAction> actionList = StandaloneDefaultActionHelper.getInstance().select(questionPath);
            for(StandaloneDefaultAction a : actionList) {
                wrapperList.add(new DefaultActionWrapper(a));
            }
        }
        else{
            List<DefaultAction> actionList = DefaultActionHelper.getInstance().getByQuestionIdAndActionCategoryId(questionPath);
            for(DefaultAction a : actionList) {
                wrapperList.add(new DefaultActionWrapper(a));
            }
        }
        Map<Long, DefaultActionWrapper> map = new HashMap<Long, DefaultActionWrapper>();
        for(DefaultActionWrapper wrapper : wrapperList) {
            // The cast needs getId to return a Long, otherwise it throws ClassCastException; equal
            // ids keep the last wrapper.
            map.put((Long) wrapper.getId(), wrapper);
        }
        return map;
    }

    @Override
    protected void putValue(DataBundle data, Identifiable value) {

    }

    @Override
    protected Object getValueId(DataBundle data) {
        return null;
    }
}
