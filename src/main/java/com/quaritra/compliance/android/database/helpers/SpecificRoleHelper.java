/*
 * Gives shared DAO access to SpecificRole rows, along with static methods that store a role in a
 * DataBundle and read it back under a fixed key. It also looks up the roles assigned to a user
 * through the UserRole table, using raw SQL that the DAO's raw row mapper turns back into
 * SpecificRole objects. The column-name constants are public so other classes can reference them.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class SpecificRoleHelper extends CMOBaseDaoImpl<SpecificRole,Long>
{

    private static CMOBaseDaoImpl instance;

    public static synchronized SpecificRoleHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new SpecificRoleHelper(HelperFactory.getHelper().getConnectionSource(), SpecificRole.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SpecificRoleHelper)instance;
    }

    public static final String TABLE_NAME = "SpecificRole";
    public static final String COLUMN_SPECIFIC_ROLE_ID = "SpecificRoleID";
    public static final String COLUMN_ROLE_CODE = "RoleCode";
    public static final String COLUMN_ALLOW_TO_BE_ACTION_RESPONSIBLE = "AllowToBeActionResponsible";
    public static final String COLUMN_ALLOW_CREATE_EVENT = "AllowCreateEvent";



    private SpecificRoleHelper(ConnectionSource connectionSource, Class<SpecificRole> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    /**
     * Stores the role under the key SpecificRole. getObjectFromBundle reads the same key, so the
     * two methods must change together.
     */
    public static void putObjectToBundle(DataBundle bundle, SpecificRole specificRole)
    {
        bundle.putObject("SpecificRole", specificRole);
    }

    public static SpecificRole getObjectFromBundle(DataBundle bundle)
    {
        // The cast throws ClassCastException if something other than a SpecificRole was stored
        // under this key.
        return (SpecificRole) bundle.getObject("SpecificRole");
    }

    public List<SpecificRole> getRolesForUser(long userID)
    {

        // Example for user 42: this selects every SpecificRole whose SpecificRoleID appears among
        // the UserRole rows with UserID = 42. A role linked twice to the user still appears once,
        // because IN only tests membership.
        String resultQuery = "SELECT * FROM SpecificRole SR" +
                                       " WHERE SR.SpecificRoleID IN (" +
                                             "SELECT SpecificRoleID" +
                                               " FROM UserRole" +
                                              " WHERE UserID = " + userID + ")";

        try
        {
            GenericRawResults<SpecificRole> rawResults = queryRaw(resultQuery, getRawRowMapper());
            // Reads all mapped rows into a list, which is empty when the user has no roles.
            return rawResults.getResults();
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Cant query SpecificRole by user", e);
        }
    }
}
