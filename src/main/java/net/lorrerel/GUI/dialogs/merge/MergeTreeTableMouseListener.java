/*
 * Turns mouse clicks on the merge tree table into a MergeSelection for the action factory, which
 * the popup menu builder handed to the superclass also uses.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.awt.event.MouseEvent;

import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.eventhandler.AbstractNodeMouseListener;
import net.lorrerel.JXDK.merge.DataType;

class MergeTreeTableMouseListener extends AbstractNodeMouseListener
{
	private DataType type;
	private MergeActionFactory actionFactory;

	public MergeTreeTableMouseListener(MergeActionFactory actionFactory)
	{
		super(new MergePopupMenuBuilder(actionFactory));
		this.actionFactory = actionFactory;
	}

	/**
	 * The column under the pointer picks the DataType, and the selection covers every selected
	 * tree row, not only the clicked one; a column with no type clears the selection.
	 */
	private void handleSelection(MouseEvent e)
	{
		JTreeTable table = (JTreeTable)e.getSource();
		MergeModel model = (MergeModel)table.getTreeTableModel();
		int column = table.columnAtPoint(e.getPoint());
		type = model.getColumnDataType(column);
		if (type != null)
		{
			TreePath[] paths = table.getTree().getSelectionPaths();
			MergeItem[] items = new MergeItem[paths.length];
			for (int i = 0; i < paths.length; i++)
				items[i] = (MergeItem)paths[i].getLastPathComponent();
			actionFactory.setSelection(new MergeSelection(type, items));
		}
		else
		{
			actionFactory.setSelection(null);
		}
	}

	@Override
	protected boolean selectItem(MouseEvent e)
	{
		JTreeTable table = (JTreeTable)e.getSource();
		if (table != null)
		{
			int row = table.rowAtPoint(e.getPoint());
			if (row != -1)
			{
				ListSelectionModel selectionModel = table.getSelectionModel();
				// Clicking an unselected row replaces the selection with it, while clicking a
				// selected row keeps a multi-row selection; the immediate repaint shows the change
				// before the popup opens.
				if (!selectionModel.isSelectedIndex(row))
				{
					selectionModel.setSelectionInterval(row, row);
					RepaintManager.currentManager(table).paintDirtyRegions();
				}

				// handleSelection(e) must be called before the popup menu
				// is shown. Therefore this code has to be overridden.
				handleSelection(e);

				table.getSelectionModel().setValueIsAdjusting(false);
				table.getColumnModel().getSelectionModel().setValueIsAdjusting(false);
				return true;
			}
		}
		// A null source or no row under the pointer selects nothing and reports false.
		return false;
	}
}
