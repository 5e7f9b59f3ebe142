/*
 * Before each cell is rendered, picks the active or inactive selection colours from the look and
 * feel depending on whether the tree itself holds the focus, then lets the default renderer paint.
 */
package net.lorrerel.GUI.tree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree cell renderer that paints the selection in the inactive colours while the tree does not
 * have the focus.
 */
public class FocusAwareTreeCellRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        boolean focused = tree.hasFocus();
        Color background = focused ? UIManager.getColor("Tree.selectionBackground")
                : UIManager.getColor("Tree.selectionInactiveBackground");
        Color foreground = focused ? UIManager.getColor("Tree.selectionForeground")
                : UIManager.getColor("Tree.selectionInactiveForeground");
        // If the look and feel lacks the key, the colour set on an earlier call stays in place.
        if (background != null)
            setBackgroundSelectionColor(background);
        if (foreground != null)
            setTextSelectionColor(foreground);
        // The focus border is drawn only while the tree is focused, even when the row is the lead
        // row.
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus && focused);
    }
}
