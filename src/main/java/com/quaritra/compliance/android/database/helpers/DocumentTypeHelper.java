/*
 * Provides data access for DocumentType rows, adding nothing beyond what CMOBaseDaoImpl supplies
 * except one lazily created instance bound to the connection source from HelperFactory.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.DocumentType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class DocumentTypeHelper extends CMOBaseDaoImpl<DocumentType, Long> {
    private static CMOBaseDaoImpl instance;

    private DocumentTypeHelper(ConnectionSource connectionSource, Class<DocumentType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that only one instance is built. A construction failure is rethrown as
     * IllegalStateException, and the null field lets the next call try again.
     */
    public static synchronized DocumentTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DocumentTypeHelper(HelperFactory.getHelper().getConnectionSource(), DocumentType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (DocumentTypeHelper) instance;
    }
}
