package com.dratetro.workgroup.gui.tree;

import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.TreeCellRendererFactory;

/**
 * Supplies the renderer that draws the default project in bold; each call returns a new instance.
 */
public class AvNodeTreeCellRendererFactory implements TreeCellRendererFactory {

    /**
     * The method that will be called to create the cell renderer
     */
    public NodeTreeCellRenderer createNodeTreeCellRenderer() {
        // Return the cell renderer to use for the default AB workspace tree
        return new AvNodeTreeCellRenderer();
    }

}
