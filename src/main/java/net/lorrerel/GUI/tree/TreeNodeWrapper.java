package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;

/**
 * A node of a NodeTreeModel: wraps one JXDK node and, once asked for, holds the wrappers of its
 * children as the model loaded them.
 */
public class TreeNodeWrapper implements TreeNode {

    /**
     * Orders tree nodes (wrappers or bare nodes) by their display names, ignoring case.
     */
    public static class TreeNodeWrapperComparator implements Comparator<Object> {

        public int compare(Object o1, Object o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(name(o1), name(o2));
        }

        private static String name(Object o) {
            Node node = o instanceof TreeNodeWrapper ? ((TreeNodeWrapper) o).getNode() : (Node) o;
            try {
                String name = node.getDisplayName();
                return name == null ? "" : name;
            }
            catch (CommandFailedException ex) {
                return "";
            }
        }
    }

    private final NodeTreeModel model;

    private final Node node;

    private final TreeNodeWrapper parent;

    /** null until the children are loaded. */
    List<TreeNodeWrapper> children;

    TreeNodeWrapper(NodeTreeModel model, Node node, TreeNodeWrapper parent) {
        this.model = model;
        this.node = node;
        this.parent = parent;
    }

    public Node getNode() {
        return node;
    }

    /**
     * The value of the given attribute column of the model for this node.
     */
    public Object getValueAt(int attributeIndex) {
        return model.getAttributeValue(node, attributeIndex);
    }

    public boolean isLoaded() {
        return children != null;
    }

    List<TreeNodeWrapper> getChildren() {
        if (children == null)
            model.loadChildren(this);
        return children;
    }

    public TreeNode getChildAt(int childIndex) {
        return getChildren().get(childIndex);
    }

    public int getChildCount() {
        return isLeaf() ? 0 : getChildren().size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        return getChildren().indexOf(node);
    }

    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    public boolean isLeaf() {
        return model.isLeafNode(node);
    }

    public Enumeration<? extends TreeNode> children() {
        return Collections.enumeration(new ArrayList<TreeNode>(getChildren()));
    }

    public String toString() {
        String name = NodeTreeModel.offEventThread(() -> node.getDisplayName());
        return name == null ? "" : name;
    }
}
