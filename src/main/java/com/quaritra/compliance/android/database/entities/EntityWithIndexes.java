package com.quaritra.compliance.android.database.entities;

/**
 * Marks an entity whose table has indexed columns ({@code index = true} fields), created together
 * with the table. Adds no columns.
 */
public abstract class EntityWithIndexes {

    protected EntityWithIndexes() {
    }
}
