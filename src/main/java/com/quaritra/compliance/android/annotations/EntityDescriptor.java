/*
 * Pairs a class with an entity name read from its annotations: a DatabaseField columnName takes
 * precedence over a DatabaseTable tableName.
 */
package com.quaritra.compliance.android.annotations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Objects;

public class EntityDescriptor {
    private final Class<?> cls;
    private final String entityName;

    public EntityDescriptor(Class<?> cls){
        this.cls = cls;
        if(cls.getAnnotation(DatabaseField.class) != null) entityName = Objects.requireNonNull(cls.getAnnotation(DatabaseField.class)).columnName();
        else if(cls.getAnnotation(DatabaseTable.class) != null) entityName =  Objects.requireNonNull(cls.getAnnotation(DatabaseTable.class)).tableName();
        else entityName = null;
    }

    public Class<?> getCls() {
        return cls;
    }

    /**
     * Null when the class carries neither annotation; an empty string when the annotation leaves
     * the name at its default.
     */
    public String getEntityName() {
        return entityName;
    }
}
