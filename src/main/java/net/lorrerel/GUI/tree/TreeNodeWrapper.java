package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import net.lorrerel.GUI.util.icons.IconFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.attributes.DisplayNameAttribute;
import net.lorrerel.common.job.Job;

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
                String name = DisplayNameAttribute.getInstance().get(node);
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

    /** The icon as last worked out, and whether a job works it out now (both on the event thread). */
    private Icon icon;

    private boolean iconPending;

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

    /**
     * The icon of the node. On the event thread the icon factory (which may ask the server, and
     * waits while a connection of the node closes) runs in a job: the icon last worked out (null at
     * first) is returned, and the model reports the node as changed when the job's answer differs.
     */
    Icon getIcon() {
        if (!SwingUtilities.isEventDispatchThread())
            return IconFactory.getInstance().getIcon(node);
        if (!iconPending) {
            iconPending = true;
            new Job() {
                public void run() {
                    Icon found = null;
                    try {
                        found = IconFactory.getInstance().getIcon(node);
                    }
                    finally {
                        final Icon answer = found;
                        SwingUtilities.invokeLater(() -> {
                            iconPending = false;
                            if (answer != null && !Objects.equals(answer, icon)) {
                                icon = answer;
                                if (parent == null || parent.isLoaded() && parent.children.contains(TreeNodeWrapper.this))
                                    model.nodeChanged(TreeNodeWrapper.this);
                            }
                        });
                    }
                }
            }.start();
        }
        return icon;
    }

    public boolean isLoaded() {
        return children != null;
    }

    /** Whether the model loads the children now, and whether they were asked for meanwhile. */
    boolean loading, askedWhileLoading;

    List<TreeNodeWrapper> getChildren() {
        if (children == null)
            model.loadChildren(this);
        return children != null ? children : Collections.<TreeNodeWrapper>emptyList();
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

    /** The name as last worked out on the event thread (null before), and whether a job works it out now. */
    private String name;

    private boolean namePending;

    /**
     * The display name of the node. On the event thread only the first call waits for it; later
     * calls return the name last worked out and work it out again in a job without waiting, as
     * getIcon does, since the name may need the lock of a connection whose close waits for the
     * event thread (a logout while the Tree paints). The model reports the node as changed when the
     * job's answer differs.
     */
    public String toString() {
        if (name == null || !SwingUtilities.isEventDispatchThread()) {
            String found = NodeTreeModel.offEventThread(() -> DisplayNameAttribute.getInstance().get(node));
            found = found == null ? "" : found;
            if (SwingUtilities.isEventDispatchThread())
                name = found;
            return found;
        }
        if (!namePending) {
            namePending = true;
            new Job() {
                public void run() {
                    String found = null;
                    try {
                        found = NodeTreeModel.offEventThread(() -> DisplayNameAttribute.getInstance().get(node));
                    }
                    finally {
                        final String answer = found;
                        SwingUtilities.invokeLater(() -> {
                            namePending = false;
                            if (answer != null && !answer.equals(name)) {
                                name = answer;
                                if (parent == null || parent.isLoaded() && parent.children.contains(TreeNodeWrapper.this))
                                    model.nodeChanged(TreeNodeWrapper.this);
                            }
                        });
                    }
                }
            }.start();
        }
        return name;
    }
}
