/*
 * Turns the advanced settings text of one audit answer into a multi-level drop-down tree. On each
 * update it parses the settings, publishes both the flat list and the tree in the shared bundle,
 * and then hands the tree to the base adapter.
 */
package com.quaritra.compliance.android.gui.adapters;

import android.content.Context;

import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.json.entities.MultiLevelDropDown;
import com.quaritra.compliance.android.parsers.MultiLevelDropDownParser;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;

import java.util.List;

public class MultiLevelDropDownAdapter extends BushTreeAdapter {

    private AuditAnswerWrapper answer;

    public MultiLevelDropDownAdapter(Context context, DataBundle bundle, AuditAnswerWrapper answer) {
        super(context, bundle);
        this.answer = answer;
    }

    @Override
    public void update() {
        List<MultiLevelDropDown> treeValues = MultiLevelDropDownParser.parse(answer.advancedSettings);
        // The list and the tree are stored under the same key through separate bundle methods.
        dataBundle.putList("MULTI_LEVEL_DROP_DOWN", treeValues);
        BushTree bushTree = new BushTree(treeValues);
        dataBundle.putBushTree("MULTI_LEVEL_DROP_DOWN", bushTree);
        setBushTree(bushTree);
    }

}
