/*
 * Looks up the Severity row linked to a template category and class pair through the
 * QTemplateClassCategory table, using a single shared DAO. The query is raw SQL with a subselect,
 * and it is read back through the DAO's raw row mapper so the results come out as Severity
 * objects.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Severity;
import com.quaritra.compliance.android.sql.SqlQueryHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class SeverityHelper  extends CMOBaseDaoImpl<Severity, String>
{
    private static CMOBaseDaoImpl instance;
    public static synchronized SeverityHelper getInstance()
    {
        if (instance == null)
        {
            try
            {
                instance = new SeverityHelper(HelperFactory.getHelper().getConnectionSource(), Severity.class);
            }
            catch (SQLException e)
            {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (SeverityHelper)instance;
    }

    private static final String COLUMN_SEVERITY_ID = "SeverityID";
    private static final String TABLE_NAME = "Severity";

    private SeverityHelper(ConnectionSource connectionSource, Class<Severity> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }
    public Severity getSeverity(long qTemplateCategoryID, long qTemplateClassID)
    {
        // Example with category 7 and class 3: the assembled text selects from Severity where
        // SeverityID equals the SeverityID selected from QTemplateClassCategory where
        // QTemplateCategoryID = 7 AND QTemplateClassID = 3. The SELECT prefixes come from
        // SqlQueryHelper.
        String query = SqlQueryHelper.selectAll(TABLE_NAME);
        // The parenthesis opened here is closed by the last append below, so these appends must
        // stay together and in order.
        query += " WHERE SeverityID = (";
        query += SqlQueryHelper.select("QTemplateClassCategory", new String[]{COLUMN_SEVERITY_ID});
        query += " WHERE QTemplateCategoryID = " + qTemplateCategoryID;
        query += " AND QTemplateClassID = " + qTemplateClassID + ")";
        try
        {
            GenericRawResults<Severity> rawResults = queryRaw(query, getRawRowMapper());
            // Gives the first mapped row, or null when the subselect matches nothing.
            return rawResults.getFirstResult();
        }
        catch (SQLException e)
        {
            // A SQLException is only printed here, and control falls through to return null, so
            // callers see the same result for a failed query as for no match.
            e.printStackTrace();
        }
        return null;
    }
}
