package com.quaritra.compliance.android.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Flattens a {@link BushTree} into list positions: a depth-first walk from the roots, siblings
 * ordered by the comparator (tree order when none is set), skipping the nodes the filter rejects.
 * Children of a rejected node are still visited. An optional default node comes first, at level 0.
 */
public class BushTreeMapper {

    /**
     * Decides which nodes get a position.
     */
    public interface Filter {
        boolean accept(TreeNode node);
    }

    private BushTree bushTree = new BushTree();
    private Filter filter;
    private Comparator<Node<Object, TreeNode>> comparator;
    private TreeNode defaultTreeNode;

    private volatile Map<Integer, TreeNode> treeNodeMap = new HashMap<Integer, TreeNode>();
    /**
     * Keyed by the raw node ids (Long, String...), whatever the declared key type.
     */
    private volatile Map<String, Integer> positionMap = new HashMap<String, Integer>();
    private volatile Map<Integer, Integer> levelMap = new HashMap<Integer, Integer>();
    private volatile Map<Integer, String> indexMap = new HashMap<Integer, String>();

    public BushTreeMapper() {
    }

    public BushTreeMapper(BushTree tree) {
        setBushTree(tree);
    }

    public void setBushTree(BushTree tree) {
        this.bushTree = tree;
        mapPositions();
    }

    /**
     * A null filter accepts every node.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public void setComparator(Comparator<Node<Object, TreeNode>> comparator) {
        this.comparator = comparator;
    }

    public void setDefaultTreeNode(TreeNode defaultTreeNode) {
        this.defaultTreeNode = defaultTreeNode;
        mapPositions();
    }

    /**
     * Rebuilds all maps. The new maps replace the old ones only when complete, so readers on
     * another thread never see a half-built mapping.
     */
    @SuppressWarnings("unchecked")
    public synchronized void mapPositions() {
        Map<Integer, TreeNode> newTreeNodeMap = new HashMap<Integer, TreeNode>();
        Map<Object, Integer> newPositionMap = new HashMap<Object, Integer>();
        Map<Integer, Integer> newLevelMap = new HashMap<Integer, Integer>();
        Map<Integer, String> newIndexMap = new HashMap<Integer, String>();

        int position = 0;
        if (defaultTreeNode != null) {
            newTreeNodeMap.put(position, defaultTreeNode);
            newPositionMap.put(defaultTreeNode.getId(), position);
            newLevelMap.put(position, 0);
            newIndexMap.put(position, "");
            position++;
        }
        if (bushTree != null) {
            Collection roots = bushTree.getRoots().values();
            mapLevel(roots, 0, "", position, newTreeNodeMap, newPositionMap, newLevelMap, newIndexMap);
        }

        treeNodeMap = newTreeNodeMap;
        positionMap = (Map) newPositionMap;
        levelMap = newLevelMap;
        indexMap = newIndexMap;
    }

    /**
     * Maps one list of siblings and their subtrees; returns the next free position.
     */
    @SuppressWarnings("unchecked")
    private int mapLevel(Collection nodes, int level, String parentIndex, int position,
                         Map<Integer, TreeNode> newTreeNodeMap, Map<Object, Integer> newPositionMap,
                         Map<Integer, Integer> newLevelMap, Map<Integer, String> newIndexMap) {
        List<Node<Object, TreeNode>> siblings = new ArrayList<Node<Object, TreeNode>>(nodes);
        if (comparator != null) {
            Collections.sort(siblings, comparator);
        }
        int number = 0;
        for (Node<Object, TreeNode> node : siblings) {
            TreeNode value = node.getValue();
            String index = parentIndex;
            if (filter == null || filter.accept(value)) {
                number++;
                index = parentIndex.isEmpty() ? String.valueOf(number) : parentIndex + "." + number;
                newTreeNodeMap.put(position, value);
                newPositionMap.put(value.getId(), position);
                newLevelMap.put(position, level);
                newIndexMap.put(position, index);
                position++;
            }
            position = mapLevel(node.getNodes().values(), level + 1, index, position,
                    newTreeNodeMap, newPositionMap, newLevelMap, newIndexMap);
        }
        return position;
    }

    /**
     * Position to node.
     */
    public Map<Integer, TreeNode> getTreeNodeMap() {
        return treeNodeMap;
    }

    /**
     * Node id to position. The keys are the nodes' own id objects (String for sections, Long for
     * groups...).
     */
    public Map<String, Integer> getPositionMap() {
        return positionMap;
    }

    /**
     * Position to depth, 0 for the roots.
     */
    public Map<Integer, Integer> getLevelMap() {
        return levelMap;
    }

    /**
     * Position to outline number, e.g. "1.2".
     */
    public Map<Integer, String> getIndexMap() {
        return indexMap;
    }

    /**
     * Outline number of the node, or null when the node has no position.
     */
    public synchronized String getIndex(TreeNode node) {
        Integer position = getPositionMap().get(node.getId());
        return position == null ? null : indexMap.get(position);
    }
}
