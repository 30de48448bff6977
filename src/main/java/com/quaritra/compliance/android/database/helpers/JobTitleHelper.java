package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.JobTitle;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * DAO helper to the {@link JobTitle} class.
 *
 */

public class JobTitleHelper extends CMOBaseDaoImpl<JobTitle, String> {

    private static CMOBaseDaoImpl instance;

    /**
     * Single key shared by putObjectToBundle and getObjectFromBundle. Changing it changes both
     * sides.
     */
    private static final String BUNDLE_KEY = "JobTitle";

    private JobTitleHelper(ConnectionSource connectionSource, Class<JobTitle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation of the shared instance. Constructor failure is rethrown as
     * IllegalStateException.
     */
    public static synchronized JobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new JobTitleHelper(HelperFactory.getHelper().getConnectionSource(), JobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (JobTitleHelper) instance;
    }

    /**
     * Extract JobTitle object from bundle data.
     *
     * @param bundle a bundle data container
     * @return JobTitle object if present, {@code null} otherwise
     */
    public static JobTitle getObjectFromBundle(DataBundle bundle) {
        return (JobTitle) bundle.getObject(BUNDLE_KEY);
    }

    /**
     * Put JobTitle object into bundle data.
     *
     * @param bundle   a bundle data container
     * @param jobTitle a JobTitle object to store
     */
    public static void putObjectToBundle(DataBundle bundle, JobTitle jobTitle) {
        bundle.putObject(BUNDLE_KEY, jobTitle);
    }
}
