/*
 * Shows node data in a groupable table inside a switch pane view, and wires up its scroll pane,
 * header listeners, keyboard actions and drag-and-drop listeners. The constructor starts the table
 * on an empty wrapped model and then applies the attribute model's column model. setModel later
 * swaps in real data, but only while the view is selected. An inner cache object reports which
 * table rows are visible and maps them to model row indexes; it moves from the old model to the
 * new one on each swap. Column moves and header mouse releases both fire a "viewPresetUpdate"
 * property change.
 */
package net.lorrerel.GUI.switchpane;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.TooManyListenersException;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.NodeDataSupport;
import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.components.NXNScrollPane;
import net.lorrerel.GUI.eventhandler.DragPolicy;
import net.lorrerel.GUI.eventhandler.DropPolicy;
import net.lorrerel.GUI.groupabletable.GroupableTableModel;
import net.lorrerel.GUI.groupabletable.GroupableTableModelEvent;
import net.lorrerel.GUI.groupabletable.GroupableTableModelGroup;
import net.lorrerel.GUI.groupabletable.GroupableTableModelListener;
import net.lorrerel.GUI.groupabletable.GroupableTableModelRow;
import net.lorrerel.GUI.groupabletable.NodeGroupableTable;
import net.lorrerel.GUI.groupabletable.NodeGroupableTableDragGestureListener;
import net.lorrerel.GUI.groupabletable.NodeGroupableTableDragListener;
import net.lorrerel.GUI.model.ChildrenNodeProducer;
import net.lorrerel.GUI.model.NodeProducer;
import net.lorrerel.GUI.model.attributes.AttributeInfoModel;
import net.lorrerel.GUI.model.cache.AbstractComponentIndexCacheInfo;
import net.lorrerel.GUI.table.TableDragListener;
import net.lorrerel.GUI.table.TableKeyTypeScrollHandler;
import net.lorrerel.GUI.util.SwingTask;
import net.lorrerel.GUI.vcf.event.ViewStateAdapter;
import net.lorrerel.GUI.vcf.event.ViewStateEvent;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragGestureListener;
import net.lorrerel.platform.PlatformDragListener;

/**
 * <code>SwitchPaneView</code> implementation that represents a Table : a table of HorizontalColumns.
 * 
 */
public final class GroupedTableView extends SwitchPaneView {

	// TODO why is the cach part of the end class and not the models?
	private final NodeGroupableTable table;
	/**
	 * Index cache shared across model swaps; it is listened to by only the current model and must
	 * be detached from the old model before being attached to the new one.
	 */
	private final TableCacheInfo cacheInfo;

	/**
	 * Creates a table view.
	 * 
	 * @param model
	 *            attribute model providing the columns
	 * @param tableName
	 *            the table name
	 */
	public GroupedTableView(final AttributeInfoModel model, final String tableName) {
		super(ViewType.TABLE_VIEW);
		// Checked first, so a null model fails here rather than inside setViewModel at the end of
		// the constructor.
		if (model == null)
			throw new NullPointerException("model");

		// The table starts on an empty wrapped default model; real data arrives later through
		// setModel.
		table = new NodeGroupableTable(new GroupableTableModel(new DefaultTableModel()));
		table.setName(tableName);
		TableKeyTypeScrollHandler.install(table);
		// Built after the table exists, because the cache reads the visible rows from this table.
		cacheInfo = new TableCacheInfo(table);
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(true);
		// With auto-resize off, columns keep their widths and the table can grow wider than the
		// viewport, so horizontal scrolling and ColumnDragAdapter are needed to reach hidden
		// columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		final NXNScrollPane scrollPane = new NXNScrollPane(table);
		getContentPane().add(scrollPane);

		addViewStateListener(new ViewListener());

		// Scrolls the viewport while a header drag goes past the visible edge.
		table.getTableHeader().addMouseMotionListener(new ColumnDragAdapter(scrollPane.getViewport()));

		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				// Deferred, so listeners run after the release event has been fully handled.
				SwingTask.invokeLater(new Runnable() {
					@Override
					public void run() {
						// The null old value makes sure the change is always fired, even though
						// the new value carries no data.
						firePropertyChange("viewPresetUpdate", null, "");
					}
				});
			}
		});

		addViewStateListener(new ViewStateAdapter() {
			@Override
			public void viewDestroyed(final ViewStateEvent event) {
				table.dispose();
			}
		});
		// Registered for WHEN_IN_FOCUSED_WINDOW, so the key actions work anywhere in the window,
		// not only when the table has focus.
		ActionManager.getActionFactory().registerActions(table, JComponent.WHEN_IN_FOCUSED_WINDOW,
				ActionManager.KeyActionsType.KEY_ACTIONS_VIEW);
		setDefaultFocusComponent(table);
		setViewModel(model);
	}

	@Override
	public void setViewModel(final AttributeInfoModel viewModel) {
		// Each call creates a fresh column model, and the listener below is attached only to that
		// new model.
		final TableColumnModel columnModel = viewModel.createColumnModel(ViewType.TABLE_VIEW);
		columnModel.addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnSelectionChanged(final ListSelectionEvent e) {
			}

			@Override
			public void columnRemoved(final TableColumnModelEvent e) {
			}

			@Override
			public void columnMoved(final TableColumnModelEvent e) {
				// Moves with equal indexes change nothing and are ignored; a move from 2 to 2
				// fires no update, while 2 to 3 does.
				if (e.getFromIndex() != e.getToIndex()) {
					firePropertyChange("viewPresetUpdate", e.getFromIndex(), e.getToIndex());
				}
			}

			@Override
			public void columnMarginChanged(final ChangeEvent e) {
			}

			@Override
			public void columnAdded(final TableColumnModelEvent e) {
			}
		});
		getTable().setColumnModel(columnModel);
		// Keeps the table from rebuilding its columns from the data model on each model change,
		// which would discard the column model just set.
		getTable().setAutoCreateColumnsFromModel(false);
		getTable().doLayout();
	}

	/**
	 * Return the underlying JTable.
	 * @return - the table
	 */
	public NodeGroupableTable getTable() {
		return table;
	}

	/**
	 * Scrolls the row of the lead selection index into view, if there is one.
	 */
	private void scrollToLeadSelection() {
		final int index = getTable().getSelectionModel().getLeadSelectionIndex();
		if (index > -1) {
			// Column 0 is enough because only the vertical position matters; includeSpacing true
			// covers the full row height.
			final Rectangle bounds = getTable().getCellRect(index, 0, true);
			getTable().scrollRectToVisible(bounds);
		}
	}

	@Override
	public void setModel(final GroupableTableModel model) {
		// A model passed while the view is not selected is dropped, not stored for later.
		if (isViewSelected()) {
			// Once you've got it, you have to check the existence of the
			// models
			final GroupableTableModel oldModel = getTable().getGroupableTableModel();
			if (oldModel != null) {
				// Detaching both links stops the old model from using the cache and from sending
				// it change events.
				oldModel.setIndexCacheInfo(null);
				oldModel.removeGroupableTableModelListener(cacheInfo);
			}
			// The cache is attached to the new model before the table receives it.
			model.setIndexCacheInfo(cacheInfo);
			model.addGroupableTableModelListener(cacheInfo);
			getTable().setModel(model);
		}
	}

	@Override
	public GroupableTableModel getModel() {
		return getTable().getGroupableTableModel();
	}

	@Override
	public NodeDataSupport getNodeComponent() {
		return getTable();
	}

	/**
	 * Scrolls the lead selection into view when the view is selected.
	 */
	class ViewListener extends ViewStateAdapter {

		@Override
		public void viewSelected(final ViewStateEvent event) {
			scrollToLeadSelection();
		}

	}

	@Override
	public PlatformDragGestureListener createPlatformDragGestureListener(final DragPolicy policy) {
		return new NodeGroupableTableDragGestureListener(getTable(), policy);
	}

	@Override
	public PlatformDragListener createDragListener(final Action dropAction, final DropPolicy policy) {
		final TableDragListener tableDragListener = new TableDragListener(table);
		try {
			tableDragListener.addDropTargetListener(new GTViewDragListener(dropAction, policy));
		} catch (final TooManyListenersException e) {
			Log.write(e);
		}
		return tableDragListener;
	}

	private static class ColumnDragAdapter extends MouseMotionAdapter {

		// TODO not disposed
		private final JViewport viewPort;

		public ColumnDragAdapter(final JViewport viewPort) {
			this.viewPort = viewPort;
		}

		@Override
		public void mouseDragged(final MouseEvent e) {
			// The cast holds because this adapter is only added to the table header in the
			// constructor.
			final JTableHeader header = (JTableHeader) e.getSource();
			final Rectangle r = header.getVisibleRect();
			final Point p = viewPort.getViewPosition();
			final int x = e.getPoint().x;
			final int min = r.x;
			final int max = min + r.width;
			// Scrolls only when the pointer is at or past an edge of the visible header area and
			// still inside the header. For example, if the visible area is x 100 to 500 and the
			// header is 1000 wide, a drag at x 520 moves the view position to 520, while a drag at
			// 300 does nothing.
			if (((x >= max) || (x <= min)) && ((x > 0) && (x < header.getWidth()))) {
				p.x = x;
				viewPort.setViewPosition(p);
				viewPort.repaint(viewPort.getViewRect());
			}
		}

	}

	class GTViewDragListener extends NodeGroupableTableDragListener {

		public GTViewDragListener(final ActionListener action, final DropPolicy policy) {
			super(action, policy);
		}

		@Override
		public Node getNode(final PlatformDragEvent e) {
			// When the pointer is over no node, the drop falls back to the children producer's
			// parent node, but only for a NodeSwitchPane. Otherwise null is returned.
			Node node = super.getNode(e);
			if (node == null && GroupedTableView.this.getSwitchPane() instanceof NodeSwitchPane) {
				final NodeProducer producer = ((NodeSwitchPane) GroupedTableView.this.getSwitchPane()).getProducer();
				if (producer instanceof ChildrenNodeProducer) {
					return ((ChildrenNodeProducer) producer).getParentNode();
				}
			}
			return node;
		}

	}

	/**
	 * Gives the index cache the table's visible row range and view-to-model row mapping. Every
	 * finished change to the model's tree fires a change event, and the "will" callbacks do
	 * nothing.
	 */
	class TableCacheInfo extends AbstractComponentIndexCacheInfo<NodeGroupableTable> implements GroupableTableModelListener {

		public TableCacheInfo(final NodeGroupableTable component) {
			super(component);
		}

		@Override
		public int getFirstVisibleIndex() {
			final NodeGroupableTable table = getComponent();
			// An empty model has no visible rows, so -1 is returned.
			if (table.getModel().getRowCount() == 0) {
				return -1;
			}
			final Rectangle rect = table.getVisibleRect();
			// The row under the top-left corner of the visible area is the first visible row.
			return table.rowAtPoint(rect.getLocation());
		}

		@Override
		public int getLastVisibleIndex() {
			final NodeGroupableTable table = getComponent();
			if (table.getModel().getRowCount() == 0) {
				return -1;
			}
			final Rectangle rect = table.getVisibleRect();
			final Point p = rect.getLocation();
			// The bottom-right corner lies just past the visible area. If it is below the last
			// row, rowAtPoint gives -1 and the last row is used. For example, with 5 rows of 16 px
			// in a 200 px high view, y 200 hits no row, so 4 is returned.
			p.x += rect.width;
			p.y += rect.height;
			final int index = table.rowAtPoint(p);
			if (index < 0)
				return table.getModel().getRowCount() - 1;
			return index;
		}

		@Override
		public int toModelIndex(final int index) {
			final NodeGroupableTable table = getComponent();
			// View rows are resolved through the table's tree. Group nodes and nodes that are not
			// rows map to -1, and data rows map to their index in the underlying model.
			final TreePath path = table.getTree().getPathForRow(index);
			if (path == null || !(path.getLastPathComponent() instanceof GroupableTableModelRow)
					|| path.getLastPathComponent() instanceof GroupableTableModelGroup)
				return -1;
			return ((GroupableTableModelRow) path.getLastPathComponent()).getRowIndex();
		}

		@Override
		public void treeNodesChanged(final TreeModelEvent e) {
			fireChangeEvent();
		}

		@Override
		public void treeNodesInserted(final TreeModelEvent e) {
			fireChangeEvent();
		}

		@Override
		public void treeNodesRemoved(final TreeModelEvent e) {
			fireChangeEvent();
		}

		@Override
		public void treeStructureChanged(final TreeModelEvent e) {
			fireChangeEvent();
		}

		@Override
		public void treeNodesWillInsert(final GroupableTableModelEvent event) {
		}

		@Override
		public void treeNodesWillUpdate(final GroupableTableModelEvent event) {
		}

		@Override
		public void treeNodesWillRemove(final GroupableTableModelEvent event) {
		}

		@Override
		public void treeStructureWillChange(final TreeModelEvent event) {
		}

	}

}
