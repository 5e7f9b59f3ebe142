/*
 * Holds two settings shared by all node trees behind synchronized static accessors: an optional
 * renderer factory and the node comparator, which starts as ordering by display name, ignoring
 * case.
 */
package net.lorrerel.GUI.tree;

import java.util.Comparator;

/**
 * The renderer factory and node order shared by the node trees.
 */
public final class TreeUtilities {

    private static TreeCellRendererFactory treeCellRendererFactory;

    private static Comparator<Object> treeNodeComparator = new TreeNodeWrapper.TreeNodeWrapperComparator();

    private TreeUtilities() {
    }

    public static synchronized void setTreeCellRendererFactory(TreeCellRendererFactory factory) {
        treeCellRendererFactory = factory;
    }

    public static synchronized NodeTreeCellRenderer createNodeTreeCellRenderer() {
        // Without a factory set, each call creates a plain NodeTreeCellRenderer.
        return treeCellRendererFactory != null ? treeCellRendererFactory.createNodeTreeCellRenderer()
                : new NodeTreeCellRenderer();
    }

    public static synchronized void setTreeNodeComparator(Comparator<Object> comparator) {
        treeNodeComparator = comparator;
    }

    public static synchronized Comparator<Object> getTreeNodeComparator() {
        return treeNodeComparator;
    }
}
