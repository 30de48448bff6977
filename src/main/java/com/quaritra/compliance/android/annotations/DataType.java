/*
 * Data types with explicit ids 0 to 5, which getTypeId returns independent of declaration order.
 */
package com.quaritra.compliance.android.annotations;

public enum DataType {
    STRING(0),
    GUID(1),
    INTEGER(2),
    DOUBLE(3),
    DATE(4),
    BOOLEAN(5);

    private final int id;

    DataType(int id) {
        this.id = id;
    }

    public int getTypeId() {
        return id;
    }
}
