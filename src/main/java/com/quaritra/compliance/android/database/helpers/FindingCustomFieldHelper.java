/*
 * Reads and removes the custom field values stored for findings, each row tied to a finding by id
 * and to a custom field by id. Lookups go by one finding, by a list of findings, or by the pair of
 * custom field and finding. The Finding overloads only forward the finding's id to the id-based
 * methods. A single lazily created instance over the HelperFactory connection source is shared,
 * and SQLExceptions are rethrown unchecked.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link FindingCustomField} class (table FindingCustomFields, owner column
 * NonComplianceID).
 */
public class FindingCustomFieldHelper extends CMOBaseDaoImpl<FindingCustomField, String> {
    private static CMOBaseDaoImpl instance;

    private FindingCustomFieldHelper(ConnectionSource connectionSource, Class<FindingCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation; after a failed construction the field stays null and a later
     * call retries.
     */
    public static synchronized FindingCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingCustomFieldHelper(HelperFactory.getHelper().getConnectionSource(), FindingCustomField.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingCustomFieldHelper) instance;
    }

    private static final String COLUMN_FINDING_ID = FindingCustomField.COL_FINDING_ID;
    private static final String COLUMN_CUSTOM_FIELD_ID = FindingCustomField.COL_CUSTOM_FIELD_ID;

    /**
     * Only finding.findingId is read from the argument.
     */
    public List<FindingCustomField> select(Finding finding) {
        return getByFinding(finding.findingId);
    }

    public List<FindingCustomField> getByFinding(String findingId) {
        try {
            return queryBuilder().where().eq(COLUMN_FINDING_ID, findingId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingCustomField entries of finding", e);
        }
    }

    public List<FindingCustomField> getByFindings(List<String> findingIds) {
        try {
            return queryBuilder().where().in(COLUMN_FINDING_ID, findingIds).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get FindingCustomField entries of findings", e);
        }
    }

    /**
     * The finding's value of the custom field, or null.
     */
    public FindingCustomField getByTmplIdAndFinding(long customFieldId, String findingId) {
        try {
            // Both columns must match; queryForFirst returns null when no row does, and the first
            // row found when several do.
            return queryBuilder().where()
                    .eq(COLUMN_CUSTOM_FIELD_ID, customFieldId)
                    .and().eq(COLUMN_FINDING_ID, findingId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot find finding custom field", e);
        }
    }

    /**
     * Deletes every custom field row of the finding.
     */
    public void delete(Finding finding) {
        // This overload of the DAO's delete removes all rows owned by the finding, not a row equal
        // to the argument.
        deleteByFinding(finding.findingId);
    }

    /**
     * Deletes every row of the finding.
     */
    public void deleteByFinding(String findingId) {
        DeleteBuilder<FindingCustomField, String> builder = deleteBuilder();
        try {
            builder.where().eq(COLUMN_FINDING_ID, findingId);
            // delete receives a PreparedDelete here, so it resolves to the DAO's statement-based
            // overload rather than to delete(Finding).
            delete(builder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete FindingCustomField entries", e);
        }
    }
}
