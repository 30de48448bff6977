package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.DataBundle;
import com.quaritra.compliance.android.utils.Node;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DAO helper to the {@link Group} class.
 */
public class GroupHelper extends CMOBaseDaoImpl<Group, Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Public, so instances can be made outside getInstance as well as the shared one.
     */
    public GroupHelper(ConnectionSource connectionSource, Class<Group> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized lazy creation of the shared instance. Constructor failure is rethrown
     * unchecked.
     */
    public static synchronized GroupHelper getInstance() {
        if (instance == null) {
            try {
                instance = new GroupHelper(HelperFactory.getHelper().getConnectionSource(), Group.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (GroupHelper) instance;
    }

    /**
     * Put a Group object into bundle data.
     *
     * @param bundle a bundle data container
     * @param group  a group to store
     */
    public static void putObjectToBundle(DataBundle bundle, Group group) {
        // The object, list and bush-tree accessors all use the key "Groups". Read back with the
        // getter that matches the put used.
        bundle.putObject("Groups", group);
    }

    /**
     * Extract a Group object from bundle data.
     *
     * @param bundle a bundle data container
     * @return a Group object if present, {@code null} otherwise
     */
    public static Group getObjectFromBundle(DataBundle bundle) {
        return (Group) bundle.getObject("Groups");
    }

    /**
     * Put a list of Groups into bundle data.
     *
     * @param bundle a bundle data container
     * @param groups a list of groups to store
     */
    public static void putListToBundle(DataBundle bundle, List<Group> groups) {
        bundle.putList("Groups", groups);
    }

    /**
     * Extract a list of Groups from bundle data.
     *
     * @param bundle a bundle data container
     * @return a list of Groups if present, {@code null} otherwise
     */
    public static List<Group> getListFromBundle(DataBundle bundle) {
        return (List<Group>) bundle.getList("Groups");
    }

    /**
     * Put a bush tree for Group node objects into bundle data.
     *
     * @param bundle a bundle data container
     * @param tree   a tree to store
     */
    public static void putBushTreeToBundle(DataBundle bundle, BushTree tree) {
        bundle.putBushTree("Groups", tree);
    }

    /**
     * Extract a bush tree for Group node objects from bundle data.
     *
     * @param bundle a bundle data container
     * @return a bush tree for Group node objects if present, {@code null} otherwise
     */
    public static BushTree getBushTreeFromBundle(DataBundle bundle) {
        return bundle.getBushTree("Groups");
    }

    /**
     * The group id followed by the ids of all groups below it in the tree.
     */
    public static List<Long> getGroupWithSubgroups(BushTree groupTree, long groupId) {
        List<Long> ids = new ArrayList<>();
        ids.add(groupId);
        if (groupTree != null) {
            Node node = groupTree.getNode(groupId);
            if (node != null) {
                addChildren(node, ids);
            }
        }
        return ids;
    }

    private static void addChildren(Node node, List<Long> ids) {
        for (Object child : node.getNodes().values()) {
            Node childNode = (Node) child;
            ids.add(((Group) childNode.getValue()).groupId);
            addChildren(childNode, ids);
        }
    }

    public List<Group> queryForId(Long groupId, boolean containsChildren) {
        List<Group> groups = new ArrayList<Group>();

        // A null id, -1 or -2 yields an empty list without querying the database.
        if (groupId==null || groupId == -2L || groupId == -1L) {
            return groups;
        }

        // Without children, the list holds exactly one element. It is null when no group has that
        // id.
        if (!containsChildren) {
            Group group = queryForId(groupId);
            groups.add(group);
        } else {
            // With children, the requested group comes first, followed by each node BushTree
            // reports under it.
            HashMap<Long, Group> groupHashMap = getAllGroupsMap();

            groups.add(groupHashMap.get(groupId));

            List<Group> allGroups = queryForAll();

            BushTree bushTree = new BushTree(allGroups);
            Node parentNode = bushTree.getNode(groupId);
            HashMap<Long, Node> nodes = parentNode.getNodes();

            for (Node node : nodes.values()) {
                Group group = (Group) node.getValue();
                groups.add(group);
            }
        }

        return groups;
    }

    /**
     * Looks up finding.groupId. Null when no group has that id.
     */
    public Group getByFinding(Finding finding) {
        return queryForId(finding.groupId);
    }

    /**
     * Find all ancestors of given group node.
     *
     * @param childGroup the node of which ancestors are looked for
     * @return a list of ancestors. May be empty.
     */
    List<Group> getAncestors(Group childGroup) {
        // Throws if childGroup itself is not in the table. The result runs from nearest parent
        // upward and stops at the first parentGroupId absent from the map.
        final HashMap<Long, Group> allGroupsMap = getAllGroupsMap();
        if (!allGroupsMap.containsKey(childGroup.groupId)) {
            throw new IllegalStateException("error with " + childGroup.groupId);
        }

        List<Group> ancestors = new ArrayList<Group>();

        // parentGroupId links must be acyclic. A cycle would keep this loop running forever.
        while (allGroupsMap.containsKey(childGroup.parentGroupId)) {
            childGroup = allGroupsMap.get(childGroup.parentGroupId);
            ancestors.add(childGroup);
        }

        return ancestors;
    }

    /**
     * Read all groups from database and put them into a map with group id key.
     */
    private HashMap<Long, Group> getAllGroupsMap() {
        // Every group is read into memory. If two rows share a groupId, the later one wins. An
        // empty table gives an empty map.
        List<Group> allGroups = queryForAll();
        HashMap<Long, Group> groupHashMap = new HashMap<Long, Group>();
        if (allGroups.isEmpty()) {
            return groupHashMap;
        }

        for (Group group : allGroups) {
            groupHashMap.put(group.groupId, group);
        }
        return groupHashMap;
    }
}
