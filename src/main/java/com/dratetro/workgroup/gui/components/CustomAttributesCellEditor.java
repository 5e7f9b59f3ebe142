/*
 * Edits a custom-attribute table cell with a tree combo box built from the cell's ValueNode. The
 * combo box is given to DefaultCellEditor and then taken back from editorComponent, and its
 * selection filter rejects every node. For a ValueNode cell the tree root, the default node and
 * the shown description are set; for any other value the tree is cleared. The overridden editing
 * methods only pass on to DefaultCellEditor.
 */
package com.dratetro.workgroup.gui.components;

import com.dratetro.workgroup.abplugins.commands.customattributes.CustomAttributeUtilities;
import com.dratetro.workgroup.abplugins.commands.customattributes.ValueNode;

import java.awt.Component;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.lorrerel.GUI.model.DummyNode;
import net.lorrerel.GUI.tree.NodeTree;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.JXDK.PropertyKey;
import net.lorrerel.JXDK.filters.ClassNodeFilter;
import net.lorrerel.JXDK.filters.NodeFilter;

public class CustomAttributesCellEditor extends DefaultCellEditor
{
	private CustomAttributesTreeComboBox comboBox;
	
	public CustomAttributesCellEditor()
	{
		super(new CustomAttributesTreeComboBox(true)
		{
			
		});
		// editorComponent is the field where DefaultCellEditor keeps the component passed to
		// super, so this cast returns the same combo box.
		comboBox = (CustomAttributesTreeComboBox)editorComponent;
		comboBox.setSelectionFilter(new NodeFilter()
		{

			public boolean accept(Node node) throws CommandFailedException
			{
				// Every node is rejected by this filter, for any input.
				return false;
			}

			public Collection<PropertyKey> getKeys()
			{
				return NO_KEYS_NEEDED;
			}
			
		});
	}

	@Override
	public boolean stopCellEditing()
	{
		return super.stopCellEditing();
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return super.shouldSelectCell(anEvent);
	}

	@Override
	protected void fireEditingStopped()
	{
		super.fireEditingStopped();
	}

	@Override
	public void cancelCellEditing()
	{
		super.cancelCellEditing();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column)
	{
		// The super call sets the placeholder text first, so a cell whose value is not a ValueNode
		// shows it.
		Component cellEditorComponent = super.getTableCellEditorComponent(table, "- no values set -", isSelected, row, column);
		if (value instanceof ValueNode)
		{
			ValueNode valueNode = (ValueNode)value;
			// The default node comes from CustomAttributeUtilities.findDefaultNode for this
			// ValueNode.
			comboBox.setRootNode(valueNode,CustomAttributeUtilities.findDefaultNode(valueNode));
			String description = valueNode.getDescription();
			// A null description is shown as a placeholder, so the selected item is never null.
			description = description != null ? description : "- no description -";
			comboBox.setSelectedItem(description);
			cellEditorComponent = comboBox;
		}
		else
		{
			// An empty ValueNode root clears the tree that was left over from the previous cell.
			comboBox.setRootNode(new ValueNode(null, "", null, false),null);
		}
		return cellEditorComponent;
	}
	
	/**
	 * Shows the given node in a separate window, in a NodeTree limited to ValueNode nodes, with
	 * the root visible and expanded.
	 */
	private void test(ValueNode node)
	{
		JFrame frame = new JFrame();
		NodeTree tree = new NodeTree(new DummyNode());
		ClassNodeFilter filter = new ClassNodeFilter(ValueNode.class);
		tree.setLeafFilter(null);
		tree.setFilter(filter);
		tree.setRootNodeCollapsible(false);
		tree.setRootVisible(true);
		tree.getNodeModel().setRootNode(node);
		frame.getContentPane().add(new JScrollPane(tree));
		frame.pack();
		frame.setVisible(true);
		tree.expandNode(node);
	}
}
