package com.quaritra.compliance.android.utils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A forest built from a flat collection of {@link TreeNode}s linked by getId()/getParentId().
 * Items whose parent id is null or not among the items become roots.
 */
public class BushTree<T extends TreeNode> {

    /**
     * Every node of the tree by id, in the order of the items.
     */
    private final Map<Object, Node<Object, T>> allNodes = new LinkedHashMap<Object, Node<Object, T>>();
    private final Map<Object, Node<Object, T>> roots = new LinkedHashMap<Object, Node<Object, T>>();

    public BushTree() {
    }

    public BushTree(Collection<? extends T> items) {
        for (T item : items) {
            allNodes.put(item.getId(), new Node<Object, T>(item));
        }
        for (Node<Object, T> node : allNodes.values()) {
            T item = node.getValue();
            Object parentId = item.getParentId();
            Node<Object, T> parent = parentId == null ? null : allNodes.get(parentId);
            if (parent == null) {
                roots.put(item.getId(), node);
            } else {
                parent.getNodes().put(item.getId(), node);
            }
        }
    }

    /**
     * The node with that id anywhere in the tree, or null when there is none.
     */
    public Node<Object, T> getNode(Object id) {
        return allNodes.get(id);
    }

    /**
     * The top-level nodes, in the order of the items.
     */
    public Map<Object, Node<Object, T>> getRoots() {
        return roots;
    }
}
