/*
 * Reads InvolvementType rows, keyed by Long, through one shared ORMLite DAO. Lookup by id and
 * reading all rows both go through the query builder, not the inherited implementations, and any
 * SQLException is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Class represents actions with {@link InvolvementType} objects.
 */
public class InvolvementTypeHelper extends CMOBaseDaoImpl<InvolvementType, Long> {

    /**
     * Lazily created DAO. It stays null until a construction succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private InvolvementTypeHelper(ConnectionSource connectionSource, Class<InvolvementType> involvementTypeClass) throws SQLException {
        super(connectionSource, involvementTypeClass);
    }

    /**
     * Reads an singleton of <code>InvolvementTypeHelper</code>.
     * @return singleton instance of this class
     */
    public static synchronized InvolvementTypeHelper getInstance() {
        // Synchronized so concurrent first calls share one DAO. A SQLException leaves the field
        // null and is rethrown as IllegalStateException.
        if (instance == null) {
            try {
                instance = new InvolvementTypeHelper(HelperFactory.getHelper().getConnectionSource(), InvolvementType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (InvolvementTypeHelper) instance;
    }

    @Override
    public InvolvementType queryForId(Long id) {
        InvolvementType involvementType = null;
        try {
            // Matches the InvolvementTypeID column explicitly, and queryForFirst returns null when
            // no row matches.
            involvementType = queryBuilder().where().eq("InvolvementTypeID", id).queryForFirst();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        return involvementType;
    }

    /**
     *
     * @return list of all an available <code>InvolvementType</code> entities
     */
    @Override
    public List<InvolvementType> queryForAll() {
        List<InvolvementType> result = null;
        try {
            // A query builder with no where clause selects every row.
            result = queryBuilder().query();
        } catch (SQLException ex) {
            throw new IllegalStateException(ex);
        }
        return result;
    }
}
