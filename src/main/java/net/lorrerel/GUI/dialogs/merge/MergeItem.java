package net.lorrerel.GUI.dialogs.merge;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.merge.DataType;

/**
 * Base tree node for the merge dialog; children are always kept sorted by their target display
 * name, compared without case.
 */
abstract class MergeItem extends DefaultMutableTreeNode {

    private Comparator comparator = new MergeComparator();



    /**
     * Creates a new instance of MergeItem.
     */
    public MergeItem(Object obj) {
        super(obj);
    }

    /**
     * Plain items always report themselves as non-leaf so the tree shows an expander even before
     * children are added.
     */
    public boolean isLeaf() {
        return false;
    }

    abstract String getDbPath() throws CommandFailedException;

    /**
     * Returns the name of this merge item for the given data type.
     * @param type
     */
    abstract String getDisplayName(DataType type);

    abstract boolean isStructureResult(DataType type);

    abstract boolean isContentResult(DataType type);

    abstract boolean isContentConflict();

    abstract boolean isStructureConflict();

    abstract boolean isTextBasedContent() throws CommandFailedException;

    void fireUpdate() {
        getMergeRoot().fireMergeItemUpdated(this);
    }

    /**
     * Assumes the tree root is a MergeRootItem; a detached item fails here with a
     * ClassCastException.
     */
    MergeRootItem getMergeRoot() {
        return (MergeRootItem) getRoot();
    }

    TreePath createTreePath() {
        return createTreePath(this);
    }

    /**
     * Builds the path from the root down to the item by walking parents and prepending each one,
     * so the root lands first.
     */
    static TreePath createTreePath(MergeItem item) {

        Vector pathTokens = new Vector();
        pathTokens.addElement(item);

        TreeNode parent = item;
        while (parent != null && parent != item.getRoot()) {
            parent = parent.getParent();
            pathTokens.insertElementAt((Object) parent, 0);
        }

        return new TreePath(pathTokens.toArray());
    }

    /**
     * Overridden so every add, including those made by the superclass or by callers, goes through
     * the sorted insert.
     */
    public void add(MutableTreeNode newChild) {
        addSorted(newChild);
    }

    /**
     * Inserts before the first child whose name compares greater or equal, so a new item goes
     * ahead of equal names; with no children it is appended at index 0.
     */
    void addSorted(MutableTreeNode newChild) {

        for (int i = 0; i < getChildCount(); i++) {
            Object currentItem = getChildAt(i);
            int compareResult = comparator.compare(newChild, currentItem);
            if (compareResult <= 0) {
                insert(newChild, i);
                return;
            }
        }
        insert(newChild, getChildCount());
    }

    /**
     * Returns a string describing this merge item.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("MergeItem: ");
        buffer.append(getDisplayName(DataType.TARGET_BRANCH_TYPE));
        return buffer.toString();
    }

    class MergeComparator implements Comparator {

        /**
         * Compares two merge items by their target display names, ignoring case.
         * @return a negative integer, zero, or a positive integer as the first
         * argument is less than, equal to, or greater than the second.
         */
        public int compare(Object o1, Object o2) {

            String name1 = ((MergeItem) o1).getDisplayName(DataType.TARGET_BRANCH_TYPE);
            String name2 = ((MergeItem) o2).getDisplayName(DataType.TARGET_BRANCH_TYPE);
            // Both arguments must be MergeItems; a null display name throws a
            // NullPointerException.
            return name1.compareToIgnoreCase(name2);
        }

    }

}
