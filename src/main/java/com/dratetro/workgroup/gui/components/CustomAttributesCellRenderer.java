/*
 * Draws a table cell as plain text: the description of a ValueNode, a placeholder for a null
 * description, and another placeholder for any other value. A NodeTree is also set as the popup of
 * a JTreeComboBox, and setRootNode changes that tree's root; the returned component is always the
 * label that DefaultTableCellRenderer produces.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.lorrerel.GUI.combobox.JTreeComboBox;
import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.JXDK.Node;

/**
 * CustomAttributesCellRenderer is responsible for rendering the description of a custom attribute value
 * in the custom properties table.
 *
 */

public class CustomAttributesCellRenderer extends DefaultTableCellRenderer
{
	private NodeTree tree;
	private JTreeComboBox comboBox;
	
	public CustomAttributesCellRenderer()
	{
		tree = new NodeTree(new DummyNode());
		comboBox = new JTreeComboBox();
		// The tree is made to expand even while hidden, before it becomes the combo box popup.
		tree.setExpandWhenHidden(true);
		comboBox.setPopupComponent(tree);
	}
	
	public void setRootNode(Node rootNode)
	{
		tree.setRootNode(rootNode);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{		
		String description = "- no values set -";
		if (value instanceof ValueNode)
		{
			ValueNode node = (ValueNode)value;
			description = (node.getDescription() != null ? node.getDescription() : "- no description -");
		}
		// The description string, not the ValueNode, is passed to the superclass, so the label
		// shows that text.
		JComponent cellRendererComponent = (JComponent)super.getTableCellRendererComponent(table, description, isSelected, hasFocus, row, column);		
		return cellRendererComponent;
	}
}
