/*
 * Holds one lazily created ORM data access object for OnlineDocumentSection rows keyed by String,
 * with one lookup that returns a document's sections in Seq order.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class OnlineDocumentSectionHelper extends CMOBaseDaoImpl<OnlineDocumentSection, String> {

    private static CMOBaseDaoImpl instance = null;

    private OnlineDocumentSectionHelper(ConnectionSource connectionSource, Class<OnlineDocumentSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

	public synchronized static OnlineDocumentSectionHelper getInstance() {
        try {
            if(instance == null)
                instance = new OnlineDocumentSectionHelper(HelperFactory.getHelper().getConnectionSource(), OnlineDocumentSection.class);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get dao", e);
        }
        return (OnlineDocumentSectionHelper) instance;
    }

	/**
	 * A null document id returns null without touching the database, while an id with no sections
	 * gives an empty list, so callers see two different empty results.
	 */
	public List<OnlineDocumentSection> queryByDocumentId(Long documentId) {
        if (documentId == null) {
            return null;
        }
        try {
            QueryBuilder<OnlineDocumentSection, String> queryBuilder = queryBuilder();
            // Ascending Seq order is stored on the builder and takes effect when query() runs
            // after the DocumentID condition is added.
            queryBuilder.orderBy("Seq", true);

            final Where<OnlineDocumentSection, String> where = queryBuilder.where();
            where.eq("DocumentID", documentId);
            return queryBuilder.query();
        } catch (SQLException e) {
            // SQL failures surface unchecked, with the original exception as cause.
            throw new IllegalStateException(e);
        }
    }

}
