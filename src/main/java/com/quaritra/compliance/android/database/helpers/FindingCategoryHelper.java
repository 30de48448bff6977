/*
 * Reads finding categories from the local database and passes a chosen category or category list
 * between screens through a DataBundle. getByUser filters the table by the user's specific roles
 * with a raw SQL subquery on the role restriction table. getByQuestionAndUser then narrows that
 * result in memory using the question's category links from QuestionFindingCategoryHelper. One
 * instance, built lazily over the connection source from HelperFactory, is shared by every caller.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.android.database.entities.FindingCategory;
import com.quaritra.compliance.android.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * DAO helper to the {@link FindingCategory} dictionary.
 */
public class FindingCategoryHelper extends CMOBaseDaoImpl<FindingCategory, Long> {
    /**
     * Typed as the base DAO, so getInstance has to cast it back; it stays null until a
     * construction succeeds.
     */
    private static CMOBaseDaoImpl instance;

    private FindingCategoryHelper(ConnectionSource connectionSource, Class<FindingCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two DAOs. A failed
     * construction leaves the field null, so a later call tries again; the SQLException is
     * rethrown as an unchecked IllegalStateException.
     */
    public static synchronized FindingCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(), FindingCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (FindingCategoryHelper) instance;
    }

    private static final String KEY_OBJECT = "FindingCategory";
    private static final String KEY_LIST = "FindingCategories";
    private static final String COLUMN_CATEGORY_ID = FindingCategory.COL_ID;
    private static final String RESTRICTION_TABLE = FindingCategoryRoleRestriction.TABLE_NAME;
    private static final String RESTRICTION_COLUMN_CATEGORY_ID = FindingCategoryRoleRestriction.COL_FINDING_CATEGORY;
    private static final String RESTRICTION_COLUMN_SPECIFIC_ROLE_ID = FindingCategoryRoleRestriction.COL_SPECIFIC_ROLE;

    /**
     * Accepts null, which clears the selection.
     */
    public static void putObjectToBundle(DataBundle bundle, FindingCategory category) {
        bundle.putObject(KEY_OBJECT, category);
    }

    /**
     * Null when the bundle holds no category.
     */
    public static FindingCategory getObjectFromBundle(DataBundle bundle) {
        return (FindingCategory) bundle.getObject(KEY_OBJECT);
    }

    public static void putListToBundle(DataBundle bundle, List<FindingCategory> categories) {
        bundle.putList(KEY_LIST, categories);
    }

    /**
     * The categories allowed for the user's specific roles through FindingCategoryRoleRestriction,
     * in the same way as action categories: a category is offered only when one of the user's
     * roles is allowed it.
     */
    public List<FindingCategory> getByUser(User user) {
        // Only the keys of the specific-roles map are used, as the role ids matched against the
        // restriction table.
        Set<Long> roleIds = user.getUsersSpecificRoles().keySet();
        StringBuilder query = new StringBuilder()
                .append("SELECT * FROM ").append(getTableName())
                .append(" WHERE ").append(COLUMN_CATEGORY_ID).append(" IN (SELECT ")
                .append(RESTRICTION_COLUMN_CATEGORY_ID).append(" FROM ").append(RESTRICTION_TABLE)
                .append(" WHERE ").append(RESTRICTION_COLUMN_SPECIFIC_ROLE_ID).append(" IN (");
        // One placeholder and one string argument per role id; for role ids 3 and 7 the query ends
        // with "IN (?, ?))" and args is {"3", "7"}.
        String[] args = new String[roleIds.size()];
        int i = 0;
        for (Long roleId : roleIds) {
            query.append(i == 0 ? "?" : ", ?");
            args[i++] = String.valueOf(roleId);
        }
        query.append("))");
        try {
            // The raw row mapper turns each result row back into a FindingCategory by column name;
            // the outer IN yields each category once even when several roles allow it.
            return queryRaw(query.toString(), getRawRowMapper(), args).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get finding categories of user", e);
        }
    }

    /**
     * The user's categories narrowed to those linked to the question. A question without linked
     * categories does not narrow the list.
     */
    public List<FindingCategory> getByQuestionAndUser(long questionId, User user) {
        List<FindingCategory> categories = getByUser(user);
        List<QuestionFindingCategory> links = QuestionFindingCategoryHelper.getInstance().getByQuestionId(questionId);
        if (links.isEmpty()) {
            return categories;
        }
        // For example, categories 1, 2 and 3 from the roles and links to 2 and 5 leave only
        // category 2; the list keeps the order getByUser gave.
        Set<Long> questionCategoryIds = new HashSet<>();
        for (QuestionFindingCategory link : links) {
            questionCategoryIds.add(link.findingCategoryId);
        }
        // Removing through the iterator edits the list in place without a
        // ConcurrentModificationException.
        Iterator<FindingCategory> iterator = categories.iterator();
        while (iterator.hasNext()) {
            if (!questionCategoryIds.contains(iterator.next().categoryId)) {
                iterator.remove();
            }
        }
        return categories;
    }

    /**
     * Matches the category id column against every id in the collection; ids with no stored row
     * are simply absent from the result.
     */
    public List<FindingCategory> queryByIDs(Collection<Long> ids) {
        try {
            return queryBuilder().where().in(COLUMN_CATEGORY_ID, ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get finding categories by ids", e);
        }
    }
}
