package net.lorrerel.GUI.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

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

        /**
         * Nodes whose display name is null or cannot be read compare as an empty name.
         */
        public int compare(Object o1, Object o2) {
            return String.CASE_INSENSITIVE_ORDER.compare(name(o1), name(o2));
        }

        private static String name(Object o) {
            // Anything that is not a wrapper must be a Node, else the cast throws
            // ClassCastException.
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

    /**
     * A value of the node worked out in a job, for the event thread, which must not wait for work
     * that may ask the server: the value last worked out (null at first) is returned, and the model
     * reports the node as changed when the job's answer differs. Its fields are used on the event
     * thread only.
     */
    private final class Later<T> {

        T value;

        private boolean pending;

        T get(final Supplier<T> work) {
            // At most one job runs per value; calls made while it runs just return the old value.
            if (!pending) {
                pending = true;
                new Job() {
                    public void run() {
                        // Should the work throw, found stays null, so the old value is kept, and
                        // the finally block still clears pending, so later calls try again.
                        T found = null;
                        try {
                            found = work.get();
                        }
                        finally {
                            final T answer = found;
                            // Handed back to the event thread, the only thread that touches
                            // pending and value.
                            SwingUtilities.invokeLater(() -> {
                                pending = false;
                                // A null answer never replaces the value, and an equal one fires
                                // no event, so the repaint caused by nodeChanged, which calls get
                                // again, ends the cycle.
                                if (answer != null && !Objects.equals(answer, value)) {
                                    value = answer;
                                    // Only wrappers still in the tree are reported: the root, or a
                                    // child its loaded parent still lists; a wrapper dropped by a
                                    // reload stays quiet.
                                    if (parent == null || parent.isLoaded() && parent.children.contains(TreeNodeWrapper.this))
                                        model.nodeChanged(TreeNodeWrapper.this);
                                }
                            });
                        }
                    }
                }.start();
            }
            return value;
        }
    }

    private final Later<Icon> icon = new Later<Icon>();

    private final Later<String> name = new Later<String>();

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
        // Off the event thread the icon factory is called directly and waited for.
        if (!SwingUtilities.isEventDispatchThread())
            return IconFactory.getInstance().getIcon(node);
        return icon.get(() -> IconFactory.getInstance().getIcon(node));
    }

    public boolean isLoaded() {
        return children != null;
    }

    /** Whether the model loads the children now, and whether they were asked for meanwhile. */
    boolean loading, askedWhileLoading;

    List<TreeNodeWrapper> getChildren() {
        if (children == null)
            model.loadChildren(this);
        // Should loadChildren leave children null, an empty list is returned meanwhile rather than
        // null.
        return children != null ? children : Collections.<TreeNodeWrapper>emptyList();
    }

    public TreeNode getChildAt(int childIndex) {
        return getChildren().get(childIndex);
    }

    public int getChildCount() {
        // Leaves report no children without loading any.
        return isLeaf() ? 0 : getChildren().size();
    }

    public TreeNode getParent() {
        return parent;
    }

    public int getIndex(TreeNode node) {
        // Loads the children first if needed; -1 when the given node is not among them.
        return getChildren().indexOf(node);
    }

    public boolean getAllowsChildren() {
        return !isLeaf();
    }

    public boolean isLeaf() {
        return model.isLeafNode(node);
    }

    public Enumeration<? extends TreeNode> children() {
        // Enumerates a copy, so a later change of the children list does not touch it.
        return Collections.enumeration(new ArrayList<TreeNode>(getChildren()));
    }

    /**
     * The display name of the node. On the event thread only the first call waits for it; later
     * calls return the name last worked out and work it out again in a job without waiting, as
     * getIcon does, since the name may need the lock of a connection whose close waits for the
     * event thread (a logout while the Tree paints).
     */
    public String toString() {
        // Once a name is known, the event thread goes through Later and never waits again.
        if (SwingUtilities.isEventDispatchThread() && name.value != null)
            return name.get(this::displayName);
        String found = displayName();
        // A failed lookup becomes an empty name, which still counts as known for later calls.
        found = found == null ? "" : found;
        if (SwingUtilities.isEventDispatchThread())
            name.value = found;
        return found;
    }

    /** The display name, or null if the server could not be asked (the failure is logged). */
    private String displayName() {
        return NodeTreeModel.offEventThread(() -> DisplayNameAttribute.getInstance().get(node));
    }
}
