package com.quaritra.compliance.android.utils;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * One node of a {@link BushTree}: the tree item and its direct children keyed by their ids.
 *
 * @param <K> type of the ids
 * @param <V> type of the tree items
 */
public class Node<K, V> {

    private final V value;
    /**
     * Kept in insertion order (the order of the items the tree was built from).
     */
    private final HashMap<K, Node<K, V>> nodes = new LinkedHashMap<K, Node<K, V>>();

    public Node(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    /**
     * Direct children only, keyed by id.
     */
    public HashMap<K, Node<K, V>> getNodes() {
        return nodes;
    }
}
