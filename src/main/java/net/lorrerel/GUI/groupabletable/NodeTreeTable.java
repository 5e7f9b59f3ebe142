/*
 * A tree table over a NodeTreeModel. Its constructor replaces the inner JTree's UI with a class
 * named in the UIManager defaults and then installs the node cell renderer.
 */
package net.lorrerel.GUI.groupabletable;

import java.lang.reflect.Method;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.TreeUI;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.GUI.tree.NodeTreeModel;
import net.lorrerel.GUI.tree.TreeUtilities;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;

public class NodeTreeTable extends JTreeTable {

    public NodeTreeTable(NodeTreeModel treeTableModel) {
        super(treeTableModel);

        // Replace the UI for the tree
        updateTreeUI();
        // Runs after updateTreeUI, so the node renderer is set on the tree with its replacement
        // UI.
        getTree().setCellRenderer(TreeUtilities.createNodeTreeCellRenderer());
    }

    public void dispose() {
        // Only a NodeTreeModel is disposed; other models are left alone.
        if (getTreeTableModel() instanceof NodeTreeModel) {
            ((NodeTreeModel) getTreeTableModel()).dispose();
        }
    }

    public List<Node> getSelectedNodes() {
        // Reads the selection from the inner JTree, not from the table's row selection.
        return NodeTree.getSelectedNodes(getTree());
    }

    /**
     * Updates the UI of the internal JTree via reflection.
     */
    private void updateTreeUI() {
        try {
            // If no "NodeTreeUI" entry exists, this is null and Class.forName throws a
            // NullPointerException, which the catch below logs.
            String uiClassID = (String) UIManager.get("NodeTreeUI");
            Class<?> uiClass = Class.forName(uiClassID);
            Method method = uiClass.getMethod("createUI", JComponent.class);
            JTree tree = getTree();
            // createUI is looked up as a static factory, so it is invoked with a null target and
            // the tree as its argument.
            tree.setUI( (TreeUI) method.invoke(null, tree));
        } catch (Exception e) {
            Log.writeError("Could not create NodeTreeUI");
            Log.write(e);
        }
    }
}
