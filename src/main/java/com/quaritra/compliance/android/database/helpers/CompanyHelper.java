/*
 * Serves Company rows through a shared ORMLite DAO whose object cache is turned off, so each query
 * builds new objects. A synchronized getInstance creates it once. The finders load companies by an
 * ID list, load all companies or load the first company. Each turns SQLException into
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Company;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for Company entity
 * <p/>
 * *************************************************************
 */
public class CompanyHelper extends CMOBaseDaoImpl<Company, Long> {
    private static CMOBaseDaoImpl instance;

    private CompanyHelper(ConnectionSource connectionSource, Class<Company> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized CompanyHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyHelper(HelperFactory.getHelper().getConnectionSource(), Company.class);
                // Turning the cache off means a Company loaded twice comes back as two separate
                // objects rather than one shared instance.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyHelper) instance;
    }

    /**
     * Despite the name, the list holds company IDs and is matched against CompanyID with IN; IDs
     * with no row are skipped.
     */
    public List<Company> selectByUsersID(List<Long> companiesID) {
        try {

            return queryBuilder().where().in("CompanyID", companiesID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't getByAuditQuestionId company by userId", e);
        }
    }

    /**
     * Equivalent to loading every row; an empty table gives an empty list.
     */
    public List<Company> getCompanyList() {
        try {
            return queryBuilder().query();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The first row the query returns, or null if the table is empty; no ordering is set, so with
     * several rows the database order decides which one.
     */
    public Company getCurrentCompany() {
        try {
            return queryBuilder().queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
