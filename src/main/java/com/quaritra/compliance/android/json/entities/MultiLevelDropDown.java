/*
 * Represents one option of a hierarchical dropdown as a tree node linked to its parent by
 * parentId. toString returns text, so the label is shown wherever the option is rendered as a
 * string.
 */
package com.quaritra.compliance.android.json.entities;

import com.quaritra.compliance.android.utils.TreeNode;

public class MultiLevelDropDown implements TreeNode {
    public String text;
    public String id;
    public String parentId;
    public boolean disabled;

    @Override
    public Object getParentId() {
        return parentId;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
