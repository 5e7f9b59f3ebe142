/*
 * Draws each row of the Delete Options tree as a label in the standard label font. Category nodes
 * are shown bold and without an icon, other nodes show their bean's icon, and every node is greyed
 * out when disabled.
 */
package com.dratetro.workgroup.gui.dialog.enhancedDelete;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Tree renderer for the Delete Options dialog
 * 
 * 
 */
class DeleteOptionsTreeCellRenderer extends DefaultTreeCellRenderer {

	/*
	 * (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		Component cellRendererComponent = super.getTreeCellRendererComponent(tree, value, sel, expanded,
				leaf, row, hasFocus);
		if (cellRendererComponent instanceof JLabel){
			JLabel label = (JLabel) cellRendererComponent;
            // The font is reset on every call because the same label is reused for all rows, so a
            // bold font set for a category row would otherwise carry over to the next row.
            Font font = UIManager.getFont("Label.font");
            label.setFont(font);
			
			if (value instanceof DeleteOptionsTreeNode){
				DeleteOptionsTreeNode node = (DeleteOptionsTreeNode) value;
				if(node instanceof DeleteCategoryTreeNode){
					label.setIcon(null);
                    label.setFont(font.deriveFont(Font.BOLD));
				} else {
					label.setIcon(node.getBean().getIcon());
				}
				label.setEnabled(node.isEnabled());
			}
		}
		return cellRendererComponent;
	}
}
