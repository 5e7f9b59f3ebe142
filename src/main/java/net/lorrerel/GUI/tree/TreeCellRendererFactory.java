package net.lorrerel.GUI.tree;

/**
 * Creates the cell renderers of the node trees; set through TreeUtilities.
 */
public interface TreeCellRendererFactory {

    /**
     * Called once for each renderer wanted; without a factory, TreeUtilities makes a plain
     * NodeTreeCellRenderer.
     */
    NodeTreeCellRenderer createNodeTreeCellRenderer();
}
