package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.lorrerel.JXDK.Node;

/**
 * Expands and selects nodes of a tree over a NodeTreeModel, loading their ancestors as needed.
 */
public class TreeExpansionSelectionHelper {

    private final JTree tree;

    private final NodeTreeModel model;

    public TreeExpansionSelectionHelper(JTree tree, NodeTreeModel model) {
        this.tree = tree;
        this.model = model;
    }

    /**
     * Expands the nodes of the first list, then selects those of the second and scrolls to the
     * first of them.
     */
    public void setSelectedNodes(List<?> expandedNodes, List<? extends Node> selectedNodes) {
        // The elements must be Nodes, else the cast throws ClassCastException; nodes the model
        // finds no path for are skipped.
        for (Object node : expandedNodes) {
            TreePath path = model.findPath((Node) node);
            if (path != null)
                tree.expandPath(path);
        }
        List<TreePath> paths = new ArrayList<TreePath>();
        for (Node node : selectedNodes) {
            TreePath path = model.findPath(node);
            if (path != null)
                paths.add(path);
        }
        // An empty array clears the selection; the tree scrolls only when at least one path was
        // found.
        tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        if (!paths.isEmpty())
            tree.scrollPathToVisible(paths.get(0));
    }
}
