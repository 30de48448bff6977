package com.quaritra.compliance.android.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory key/value holder shared by chained adapters, miners and screens. Objects, lists,
 * maps and trees are kept in separate namespaces, so one key (e.g. "Groups") can hold an object,
 * a list and a tree at the same time; read back with the getter that matches the put used.
 * Getters return null when nothing was put under the key. Safe to use from several threads.
 */
public class DataBundle {

    private final Map<String, Object> objects = Collections.synchronizedMap(new HashMap<String, Object>());
    private final Map<String, List<?>> lists = Collections.synchronizedMap(new HashMap<String, List<?>>());
    private final Map<String, Map<?, ?>> maps = Collections.synchronizedMap(new HashMap<String, Map<?, ?>>());
    private final Map<String, BushTree> bushTrees = Collections.synchronizedMap(new HashMap<String, BushTree>());

    public void putObject(String key, Object value) {
        objects.put(key, value);
    }

    public Object getObject(String key) {
        return objects.get(key);
    }

    public void putList(String key, List<?> list) {
        lists.put(key, list);
    }

    @SuppressWarnings("rawtypes")
    public List getList(String key) {
        return lists.get(key);
    }

    public void putMap(String key, Map<?, ?> map) {
        maps.put(key, map);
    }

    @SuppressWarnings("rawtypes")
    public Map getMap(String key) {
        return maps.get(key);
    }

    public void putBushTree(String key, BushTree tree) {
        bushTrees.put(key, tree);
    }

    public BushTree getBushTree(String key) {
        return bushTrees.get(key);
    }
}
