/*
 * Supplies the group tree to a BushTreeAdapter and keeps the group selection in the shared
 * DataBundle pointing at a group that exists. The constructor registers a synthetic "all groups"
 * entry with id -2 as the tree's default node. update reloads every group and stores both the list
 * and a BushTree built from it in the bundle. It then shows that tree and checks the selection
 * against the new list.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class GroupsAdapter extends BushTreeAdapter {
    private final Group defaultGroup;

    public GroupsAdapter(final Context context, final DataBundle dataBundle) {
        super(context, dataBundle);

        CustomNameFormatter cnf = new CustomNameFormatter(context.getResources());
        defaultGroup = new Group();
        defaultGroup.groupId = -2l;
        defaultGroup.groupName = cnf.formatPlural(R.string.all, CustomNames.GROUP);
        bushTreeMapper.setDefaultTreeNode(defaultGroup);
    }

    @Override
    public void update() {
        final List<Group> list = GroupHelper.getInstance().queryForAll();
        GroupHelper.putListToBundle(dataBundle, list);

        final BushTree bushTree = new BushTree(list);
        GroupHelper.putBushTreeToBundle(dataBundle, bushTree);
        setBushTree(bushTree);

        selectValidGroup();
    }

    /**
     * Keeps the selected group if a loaded group has the same id, and stores the default
     * otherwise. For example, a selection with id 12 survives while group 12 exists. If that group
     * is gone, or nothing was selected, the bundle ends up holding the default group.
     */
    private void selectValidGroup() {
        Group selectedGroup = GroupHelper.getObjectFromBundle(dataBundle);
        if (null == selectedGroup) {
            selectedGroup = defaultGroup;
        }
        boolean isSelectedGroupNotExists = true;
        // Reads the list update has just stored, so this must run after putListToBundle.
        List<Group> list = GroupHelper.getListFromBundle(dataBundle);
        for (Group group : list) {
            if (group.groupId == selectedGroup.groupId) {
                GroupHelper.putObjectToBundle(dataBundle, selectedGroup);
                isSelectedGroupNotExists = false;
                break;
            }
        }
        if (isSelectedGroupNotExists) {
            GroupHelper.putObjectToBundle(dataBundle, defaultGroup);
        }
    }

    public Group getDefaultValue() {
        return defaultGroup;
    }

    public void setFilter() {
        setDataFilter(new DataFilter());
    }
}
