package com.quaritra.compliance.android.utils;

/**
 * An element of a {@link BushTree}: nodes are linked by {@link #getId()} and
 * {@link #getParentId()}, compared with {@code equals}. The display text is {@code toString()}.
 */
public interface TreeNode {

    Object getId();

    /**
     * Null (or an id not present among the tree items) makes the node a root.
     */
    Object getParentId();
}
