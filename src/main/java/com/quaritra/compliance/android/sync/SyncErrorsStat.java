/*
 * Collects, per entity class, the names of missing fields and the set of excess fields, plus the
 * names of missing entities, and logs them all at debug level. It is a lazily created static
 * singleton: getInstance creates it on first use, the register methods fill it, printStat logs it,
 * and onSyncFinished drops it so that the next getInstance starts with empty collections.
 */
package com.quaritra.compliance.android.sync;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SyncErrorsStat {
    
    public static final String TAG = SyncErrorsStat.class.getSimpleName();
    
    /**
     * Null until the first getInstance call and again after onSyncFinished.
     */
    private static SyncErrorsStat instance;
    
    private Map<Class, Set<String>> missingFields;
    private Map<Class, Set<Field>> excessFields;
    private Set<String> missingEntities;
    
    private SyncErrorsStat() {
        missingFields = new HashMap<>();
        excessFields = new HashMap<>();
        missingEntities = new HashSet<>();
    }
    
    public static SyncErrorsStat getInstance() {
    
        if (instance == null) {
            Timber.d("getInstance: created new instance");
            instance = new SyncErrorsStat();
        }
        return instance;
    }
    
    public static void onSyncFinished() {
        Timber.d("onSyncFinished: killed instance");
        instance = null;
    }
    
    /**
     * If no instance exists, one is created first, so the print helpers, which read instance
     * directly, log nothing instead of throwing.
     */
    public static void printStat() {
        if (instance == null) {
            Timber.e("printStat: syn errors stat object was not instantiated");
            SyncErrorsStat.getInstance();
        }
    
        printMissingFields();
    
        printExcessFields();
    
        printMissingEntities();
    }
    
    private static void printMissingFields() {
        for (Class entityClass : instance.missingFields.keySet()) {
            // Classes whose set is empty are skipped, so no class header is logged without fields
            // under it.
            if (instance.missingFields.get(entityClass).isEmpty()) {
                continue;
            }
            Timber.d("printStat: missing fields for class:" + entityClass.getSimpleName());
            for (String field : instance.missingFields.get(entityClass)) {
                Timber.d("printStat: \t" + field);
            }
        }
    }
    
    private static void printExcessFields() {
        for (Class entityClass : instance.excessFields.keySet()) {
            if (instance.excessFields.get(entityClass).isEmpty()) {
                continue;
            }
            Timber.d("printStat: excess fields for class:" + entityClass.getSimpleName());
            for (Field field : instance.excessFields.get(entityClass)) {
                Timber.d("printStat: \t" + field.getName());
            }
        }
    }
    
    private static void printMissingEntities() {
        for (String entityName : instance.missingEntities) {
            Timber.d("printStat: missing entity " + entityName);
        }
    }
    
    /**
     * Creates the set for a class on first use. Repeated names collapse in the set, so each
     * missing field is logged once per class.
     */
    public void registerMissingField(Class entityClass, String fieldName) {
        Set<String> fields = this.missingFields.get(entityClass);
        
        if (fields == null) {
            fields = new HashSet<>();
            instance.missingFields.put(entityClass, fields);
        }
        fields.add(fieldName);
    }
    
    public void registerMissingEntity(String entityName) {
        this.missingEntities.add(entityName);
    }
    
    /**
     * Returns true once any set has been registered for the class, even an empty one.
     */
    public boolean hasExcessFieldsForClass(Class entityClass) {
        return excessFields.containsKey(entityClass);
    }
    
    /**
     * Replaces any set already stored for the class. The set is kept by reference, so later
     * changes the caller makes to it show up in the printed stat.
     */
    public void registerExcessFields(Class entityClass, Set<Field> fields) {
        excessFields.put(entityClass, fields);
    }
}
