/*
 * Shows merge conflicts as a tree table: column 1 holds the expandable tree, column 0 a fixed pair
 * of conflict icons, and other columns are drawn for the DataType the MergeModel gives them. The
 * constructor listens to the root for repaints, installs a mouse listener that feeds the action
 * factory, sets renderers, binds Escape to closing a MergeDialog, expands all nodes, then restores
 * widths. Column widths pass through Settings under one key, read at construction and written in
 * removeNotify.
 */
package net.lorrerel.GUI.dialogs.merge;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.actions.AbstractGUIAction;
import net.lorrerel.GUI.basic.treetable.JTreeTable;
import net.lorrerel.GUI.dialogs.MergeDialog;
import net.lorrerel.GUI.table.AutoColumnResizer;
import net.lorrerel.GUI.table.FocusAwareCellRenderer;
import net.lorrerel.GUI.util.RendererUtilities;
import net.lorrerel.JXDK.merge.DataType;
import net.lorrerel.common.ArrayUtilities;
import net.lorrerel.common.Log;
import net.lorrerel.common.Settings;
import net.lorrerel.platform.PlatformManager;

class MergeTreeTable extends JTreeTable
{
	public MergeTreeTable(MergeRootItem root, MergeActionFactory actionFactory)
	{
		super(new MergeModel(root));

		// Any change reported by the root item repaints the table, so icons and shading follow the
		// merge state without rebuilding the model.
		root.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				repaint();
			}
		});

		getTableHeader().setReorderingAllowed(false);

		// The listener passes the clicked column and the selected rows to actionFactory; a double
		// click toggles the selected row's expansion.
		MergeTreeTableMouseListener mouseHandler = new MergeTreeTableMouseListener(actionFactory);
		mouseHandler.addDoubleClickHandler(new ExpandAction(), false);
		addMouseListener(mouseHandler);

		// do not display the root element
		getTree().setRootVisible(false);

		new AutoColumnResizer(this);

		TableColumnModel model = getColumnModel();
		// Column 0 is a fixed 40-pixel icon column the user cannot resize.
		model.getColumn(0).setCellRenderer(new IconRenderer(this));
		model.getColumn(0).setPreferredWidth(40);
		model.getColumn(0).setMaxWidth(40);
		model.getColumn(0).setResizable(false);

		// Columns whose type is non-null and not TARGET_BRANCH_TYPE get a table renderer for that
		// type; target-branch content is drawn by the tree renderer set below, and null-typed
		// columns keep their current renderer.
		MergeModel mergeModel = (MergeModel)getTreeTableModel();
		int n = model.getColumnCount();
		for (int i = 0; i < n; i++)
		{
			DataType type = mergeModel.getColumnDataType(i);
			if (type != null && type != DataType.TARGET_BRANCH_TYPE)
				model.getColumn(i).setCellRenderer(new MergeItemRenderer(type));
		}

		JTree tree = getTree();
		tree.setShowsRootHandles(true);
		tree.setInvokesStopCellEditing(true);

		tree.setCellRenderer(new MergeItemRenderer(DataType.TARGET_BRANCH_TYPE));

		// Escape anywhere inside the table closes the window only when it is a MergeDialog; in any
		// other window the key does nothing.
		ActionListener closeWindow = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Window w = SwingUtilities.getWindowAncestor(MergeTreeTable.this);
				if (w instanceof MergeDialog)
				{
					((MergeDialog)w).close();
				}
			}
		};

		this.registerKeyboardAction
		(closeWindow
		,KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)
		,JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
		);

		expandEverything();

		// restore column widths
		int[] widths = Settings.getInstance().get(int[].class, "net.lorrerel.GUI.dialogs.merge.MergeTreeTable.ColumnWidths");
		// Widths are applied by index, so columns past the saved array keep their defaults, e.g.
		// three saved widths on a five-column table set only columns 0 to 2.
		if (widths != null)
		{
			TableColumnModel cmodel = getColumnModel();
			int count = cmodel.getColumnCount();
			for (int i = 0; i < count; i++)
			{
				if (i < widths.length)
					cmodel.getColumn(i).setPreferredWidth(widths[i]);
			}
		}
	}

	/**
	 * Saves each column's preferred width under the key the constructor reads, so the next table
	 * built restores this layout.
	 */
	@Override
	public void removeNotify()
	{
		// save column widths
		TableColumnModel model = getColumnModel();
		int count = model.getColumnCount();
		int[] widths = new int[count];
		for (int i = 0; i < count; i++)
			widths[i] = model.getColumn(i).getPreferredWidth();
		Settings.getInstance().set("net.lorrerel.GUI.dialogs.merge.MergeTreeTable.ColumnWidths", widths);

		super.removeNotify();
	}

	private void expandEverything()
	{
		expand(getRoot());
	}

	/**
	 * Expands each child's path before recursing into it, so parents open ahead of descendants;
	 * JTree ignores expandPath on leaf nodes.
	 */
	private void expand(TreeNode parent)
	{
		JTree tree = getTree();
		int count = tree.getModel().getChildCount(parent);
		for (int i = 0; i < count; i++)
		{
			TreeNode child = (TreeNode)tree.getModel().getChild(parent, i);
			tree.expandPath(createTreePath(child));
			expand(child);
		}
	}

	private TreeNode getRoot()
	{
		return (TreeNode)getTree().getModel().getRoot();
	}

	/**
	 * Prepends parents until the root is reached, e.g. C under B under root R gives [C], [B, C],
	 * then [R, B, C]; the node must descend from the root, and each parent on the way is cast to
	 * MergeItem.
	 */
	private TreePath createTreePath(TreeNode node)
	{
		ArrayList path = new ArrayList();
		path.add(node);
		TreeNode parent = node;
		while (parent != getRoot())
		{
			parent = (MergeItem)parent.getParent();
			path.add(0, parent);
		}
		return new TreePath(ArrayUtilities.createArray(path, Object.class));
	}

	public int getTreeColumnIndex()
	{
		return 1;
	}

	/**
	 * Draws a MergeItem by its display name for one DataType and shades it light gray when it is a
	 * content result for that type; one class serves both table columns and the tree.
	 */
	private class MergeItemRenderer extends FocusAwareCellRenderer implements TreeCellRenderer
	{
		private DataType type;
		private int treeColumn;
		private DefaultTreeCellRenderer treeRenderer;

		public MergeItemRenderer(DataType type)
		{
			this.type = type;
			this.treeColumn = getTreeColumnIndex();
			treeRenderer = new DefaultTreeCellRenderer();
			// Open and closed folders share one icon: the native 16-pixel folder icon, or the
			// look-and-feel closed-tree icon when loading the native one throws.
			Icon folderIcon;
			try
			{
				folderIcon = RendererUtilities.createRenderedImageIcon(PlatformManager.getSpecialIcon(PlatformManager.IconType.FOLDER_ICON, 16));
			}
			catch (Exception e)
			{
				Log.writeWarning("Could not load the native 'folder' icon.");
				folderIcon = UIManager.getIcon("Tree.closedIcon");
			}
			treeRenderer.setOpenIcon(folderIcon);
			treeRenderer.setClosedIcon(folderIcon);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
													  boolean leaf, int row, boolean hasFocus)
		{
			MergeItem item = (MergeItem)value;

			Component comp = treeRenderer.getTreeCellRendererComponent(tree, item.getDisplayName(type),
																	   selected, expanded, leaf, row, hasFocus);
			// The renderer is reused for every row, so the non-selected background is reset on
			// each call to gray or the tree background; hierarchy and root items also get gray
			// text.
			if (!selected)
			{
				if (item.isContentResult(type))
					treeRenderer.setBackgroundNonSelectionColor(Color.lightGray);
				else
					treeRenderer.setBackgroundNonSelectionColor(tree.getBackground());

				if (item instanceof MergeHierarchyItem || item instanceof MergeRootItem)
					comp.setForeground(Color.gray);
			}

			return comp;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			MergeItem item = (MergeItem)value;

			Component comp = super.getTableCellRendererComponent(table, item.getDisplayName(type), isSelected, hasFocus, row, column);

			// Both branches set the background because the component is shared across cells; a
			// selected cell keeps what the superclass set.
			if (!isSelected)
			{
				if (item.isContentResult(type))
				{
					comp.setBackground(Color.lightGray);
				}
				else
				{
					comp.setBackground(table.getBackground());
				}
			}

			return comp;
		}
	}

	/**
	 * Draws two icons side by side per row, structure conflict first and content conflict second,
	 * and raises the tree's row height so they fit.
	 */
	private static class IconRenderer extends JPanel implements TableCellRenderer, UIResource
	{
		private JLabel structureLabel;
		private JLabel contentLabel;

		private Icon structureIcon = UIManager.getIcon("BranchMerge.structureMerge.icon");
		private Icon contentIcon = UIManager.getIcon("BranchMerge.contentMerge.icon");

		protected static Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public IconRenderer(JTreeTable table)
		{
			structureLabel = new JLabel();
			contentLabel = new JLabel();

			setLayout(new GridLayout(1, 2));
			add(structureLabel);
			add(contentLabel);

			structureLabel.setOpaque(false);
			contentLabel.setOpaque(false);

			structureLabel.setToolTipText("Structure Conflict");
			contentLabel.setToolTipText("Content Conflict");
			setToolTipText("Conflict Type");

			calcRowHeightForIcons(table);
		}

		/**
		 * Row height becomes the largest of each icon height plus 2 and the current height, e.g.
		 * icons of 16 and 12 with rows of 16 give 18; the 2 matches noFocusBorder's top and bottom
		 * insets.
		 */
		private void calcRowHeightForIcons(JTreeTable table)
		{
			int height = structureIcon.getIconHeight() + 2;
			height = (height > contentIcon.getIconHeight() +2) ? height : contentIcon.getIconHeight() +2;
			JTree tree = table.getTree();
			height = (height > tree.getRowHeight()) ? height : tree.getRowHeight();
			tree.setRowHeight(height);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			MergeItem item = (MergeItem)value;
			// Both icons are cleared first because one panel renders every row; otherwise an icon
			// from an earlier row would remain.
			structureLabel.setIcon(null);
			contentLabel.setIcon(null);

			if (item.isStructureConflict())
				structureLabel.setIcon(structureIcon);
			if (item.isContentConflict())
				contentLabel.setIcon(contentIcon);

			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}

			if (hasFocus)
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			else
				setBorder(noFocusBorder);

			return this;
		}
	}

	/**
	 * Toggles the selected row's expansion, and does nothing unless exactly one row is selected.
	 */
	class ExpandAction extends AbstractGUIAction
	{
		public ExpandAction()
		{
			setEnabled(true);
		}

		public void actionPerformed(ActionEvent e)
		{
			JTree tree = getTree();
			if (tree.getSelectionCount() == 1)
			{
				TreePath path = tree.getSelectionPath();
				if (!tree.isExpanded(path))
					tree.expandPath(path);
				else
					tree.collapsePath(path);
			}
		}
	}
}
