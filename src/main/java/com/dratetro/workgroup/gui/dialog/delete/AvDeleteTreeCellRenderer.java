/*
 * Draws wrapped tree nodes with a check-box renderer whose box follows the row's selection, and
 * draws every other value with a standard node tree renderer.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import net.lorrerel.GUI.renderers.CheckBoxNodeRenderer;
import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.TreeNodeWrapper;

class AvDeleteTreeCellRenderer implements TreeCellRenderer {

    /**
     * One instance reused for every wrapped row, with its value and state set again on each call.
     */
    private CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
    
    private NodeTreeCellRenderer defaultRenderer = new NodeTreeCellRenderer();
    
	public AvDeleteTreeCellRenderer() {
		super();
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
	    if (value instanceof TreeNodeWrapper) {
	        value = ((TreeNodeWrapper)value).getNode();
	        renderer.setValue(value, selected);
	        // Every wrapped node is drawn with its check box in its real selection state.
	        boolean isLight = selected;
	        renderer.setState(isLight);
	        return renderer.getComponent();
	     } else {
	        return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	    }
	}
}
