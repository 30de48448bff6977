/*
 * Gives lazy, process-wide access to one ORM data access object for ModuleAccessibility rows,
 * built on the connection source from HelperFactory. Callers obtain it through getInstance, and
 * get then reads the first stored row.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ModuleAccessibilityHelper extends CMOBaseDaoImpl<ModuleAccessibility, Integer> {
    /**
     * Typed as the base class, so getInstance casts it back; it stays null until a construction
     * succeeds, so a failed attempt is tried again on the next call.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized ModuleAccessibilityHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ModuleAccessibilityHelper(HelperFactory.getHelper().getConnectionSource(), ModuleAccessibility.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (ModuleAccessibilityHelper) instance;
    }

    private ModuleAccessibilityHelper(ConnectionSource connectionSource, Class<ModuleAccessibility> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Runs a query with no conditions and returns its first row, or null when the table is empty;
     * any exception is rethrown as IllegalStateException with the original as cause.
     */
    public ModuleAccessibility get() {
        ModuleAccessibility result;

        try {
            result = queryForFirst(queryBuilder().prepare());
        } catch (Exception e) {
            throw new IllegalStateException("cannot query ModuleAccessibility from db", e);
        }

        return result;
    }
}
