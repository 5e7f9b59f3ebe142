package com.dratetro.workgroup.gui.tree;

import com.dratetro.workgroup.abplugins.util.AvUtil;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.UIManager;

import net.lorrerel.GUI.tree.NodeTreeCellRenderer;
import net.lorrerel.GUI.tree.TreeNodeWrapper;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.ProjectNode;

/**
 * The custom tree cell renderer, responsible for putting the "Default Project" node in bold 
 */
public final class AvNodeTreeCellRenderer extends NodeTreeCellRenderer {
    // Bold version of the default font
    private static final Font BOLD_FONT =
        UIManager.getFont("Label.font").deriveFont(Font.BOLD);
    // The default font
    private static final Font DEFAULT_FONT = UIManager.getFont("Label.font");
    
    /**
     * Create a custom tree cell renderer for the default GA tree
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row, boolean focus) 
    {
        // Get size, colour, icon from super class
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row,
            focus);
        
        // Get the node object being drawn
        if (value instanceof TreeNodeWrapper) 
        {
            // The font is set on every call because the renderer is reused for all rows, so a bold
            // font left from the default project would otherwise carry over to the next row drawn.
            Node node = ((TreeNodeWrapper) value).getNode();
            // The default project is looked up on each paint, so a change of default project shows
            // on the next repaint without rebuilding the tree.
            ProjectNode defaultProject = AvUtil.getDefaultProject();

            // If the node is a ProjectNode, check if it is the Default Project
            // If so, draw it in bold font.
            if (node instanceof ProjectNode && node.equals(defaultProject))
                setFont(BOLD_FONT);
            else
                setFont(DEFAULT_FONT);
        }
        
        // Return the renderer
        return this;
    }
}
