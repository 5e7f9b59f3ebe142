/*
 * Lets the focus-aware renderer set the text and colours, then replaces the icon with the
 * wrapper's own icon when the wrapper has one.
 */
package net.lorrerel.GUI.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Renders a TreeNodeWrapper as the icon and display name of its node.
 */
public class NodeTreeCellRenderer extends FocusAwareTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof TreeNodeWrapper) {
            Icon icon = ((TreeNodeWrapper) value).getIcon();
            // When the wrapper has no icon, the default leaf or folder icon chosen by the
            // superclass stays.
            if (icon != null)
                setIcon(icon);
        }
        return this;
    }
}
