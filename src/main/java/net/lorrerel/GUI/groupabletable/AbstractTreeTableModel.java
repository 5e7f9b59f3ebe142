package net.lorrerel.GUI.groupabletable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.TreeTableModel;

/**
 * Base of the tree table models: holds the root and the tree model listeners and fires the tree
 * model events. The column of class TreeTableModel (the tree column) is editable, so that the
 * table hands mouse clicks in it to the tree for expanding and collapsing.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel {

    protected Object root;

    protected final EventListenerList listenerList = new EventListenerList();

    public AbstractTreeTableModel(Object root) {
        this.root = root;
    }

    public Object getRoot() {
        return root;
    }

    public boolean isLeaf(Object node) {
        // A node without children counts as a leaf, even if it could have some.
        return getChildCount(node) == 0;
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    /**
     * Compared with equals; -1 when the child is not found.
     */
    public int getIndexOfChild(Object parent, Object child) {
        for (int i = 0, n = getChildCount(parent); i < n; i++) {
            if (getChild(parent, i).equals(child))
                return i;
        }
        return -1;
    }

    public Class getColumnClass(int column) {
        return Object.class;
    }

    public boolean isCellEditable(Object node, int column) {
        // Only the tree column is editable, so clicks in other columns are not passed to the tree.
        return getColumnClass(column) == TreeTableModel.class;
    }

    public void setValueAt(Object aValue, Object node, int column) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listenerList.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listenerList.remove(TreeModelListener.class, l);
    }

    /**
     * Tells the listeners that the given node (shown in this model) changed.
     */
    public void nodeChanged(TreeNode node) {
        TreeNode parent = node.getParent();
        // For the root the path is the node alone with no indices, which TreeModelEvent treats as
        // a change of the root itself.
        if (parent == null) {
            fireTreeNodesChanged(this, new Object[] { node }, null, null);
        }
        else {
            // Path to the parent plus the node's index in that parent.
            fireTreeNodesChanged(this, getPathToRoot(parent), new int[] { parent.getIndex(node) },
                    new Object[] { node });
        }
    }

    /**
     * Tells the listeners that the subtree under the given node changed completely.
     */
    public void nodeStructureChanged(TreeNode node) {
        fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }

    /**
     * The first pass counts the depth, the second fills the array from the end, so path[0] is the
     * root. Example: a node two levels down gives [root, parent, node].
     */
    protected Object[] getPathToRoot(TreeNode node) {
        int depth = 0;
        for (TreeNode n = node; n != null; n = n.getParent())
            depth++;
        Object[] path = new Object[depth];
        for (TreeNode n = node; n != null; n = n.getParent())
            path[--depth] = n;
        return path;
    }

    protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(0, source, path, childIndices, children);
    }

    protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(1, source, path, childIndices, children);
    }

    protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(2, source, path, childIndices, children);
    }

    protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        fire(3, source, path, childIndices, children);
    }

    /**
     * The listeners the tree model events go to, each once, the last added first; the delayed
     * listeners (which read the state of the tree, such as the table adapter) after all others.
     */
    protected Collection<TreeModelListener> getTreeModelListenersToNotify() {
        List<TreeModelListener> listeners = new ArrayList<TreeModelListener>(
                Arrays.asList(listenerList.getListeners(TreeModelListener.class)));
        // EventListenerList gives the listeners in the order they were added; the list is reversed
        // so the last added comes first.
        Collections.reverse(listeners);
        List<TreeModelListener> delayed = new ArrayList<TreeModelListener>();
        for (Iterator<TreeModelListener> i = listeners.iterator(); i.hasNext();) {
            TreeModelListener l = i.next();
            if (l instanceof TreeTableModel.DelayedTreeModelListener) {
                delayed.add(l);
                i.remove();
            }
        }
        // The delayed listeners go last, after all others have updated the tree.
        listeners.addAll(delayed);
        return listeners;
    }

    private void fire(int type, Object source, Object[] path, int[] childIndices, Object[] children) {
        // One event is shared by all listeners; none is made when there are no listeners.
        TreeModelEvent e = null;
        for (TreeModelListener l : getTreeModelListenersToNotify()) {
            if (e == null)
                e = new TreeModelEvent(source, path, childIndices, children);
            // The type codes 0 to 3 match the four fire methods; any other code counts as a
            // structure change.
            switch (type) {
            case 0:
                l.treeNodesChanged(e);
                break;
            case 1:
                l.treeNodesInserted(e);
                break;
            case 2:
                l.treeNodesRemoved(e);
                break;
            default:
                l.treeStructureChanged(e);
            }
        }
    }
}
