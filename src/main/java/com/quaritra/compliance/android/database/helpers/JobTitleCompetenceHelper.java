/*
 * Reads JobTitleCompetence rows for a job title through a shared ORMLite DAO whose object cache is
 * switched off, so each query builds fresh objects. getObjectFromBundle also returns an instance
 * stored in a DataBundle under a fixed key. A query failure is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.JobTitleCompetence;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link JobTitleCompetence} class.
 *
 */
public class JobTitleCompetenceHelper extends CMOBaseDaoImpl<JobTitleCompetence, String> {

    /**
     * Single DAO, created lazily and cast back to this type on return.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Key under which a JobTitleCompetence is stored in, and read from, a DataBundle.
     */
    private static final String BUNDLE_KEY = "JobTitleCompetence";

    private JobTitleCompetenceHelper(ConnectionSource connectionSource, Class<JobTitleCompetence> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized JobTitleCompetenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new JobTitleCompetenceHelper(HelperFactory.getHelper().getConnectionSource(), JobTitleCompetence.class);
                // Turns off ORMLite's object cache for this DAO, so repeated queries return new
                // instances, not shared ones.
                instance.setObjectCache(false);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (JobTitleCompetenceHelper) instance;
    }

    /**
     * The argument is matched against the JobTitleID column, so it must hold a job title id
     * whatever its name says.
     */
    public List<JobTitleCompetence> getByJobTitleId(String userId) {
        List<JobTitleCompetence> jobTitleCompetences = null;
        try {
            jobTitleCompetences = queryBuilder().where().eq("JobTitleID", userId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant find JobTitleCompetence on userId");
        }
        return jobTitleCompetences;
    }

    /**
     * Extract JobTitleCompetence object from bundle data.
     *
     * @param bundle a bundle data container
     * @return JobTitleCompetence object if present, {@code null} otherwise
     */
    public static JobTitleCompetence getObjectFromBundle(DataBundle bundle) {
        // Returns null when the bundle holds nothing under this key, as the doc comment states.
        return (JobTitleCompetence) bundle.getObject(BUNDLE_KEY);
    }
}
