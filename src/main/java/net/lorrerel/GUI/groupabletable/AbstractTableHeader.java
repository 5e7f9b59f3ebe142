package net.lorrerel.GUI.groupabletable;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.lorrerel.GUI.actions.ActionManager;
import net.lorrerel.GUI.menu.PopupMenuBuilder;
import net.lorrerel.common.ResourceUtilities;

/**
 * Base class for the tables header component.
 * 
 * Provides the cursors for the corresponding ordering functionality.
 */

public abstract class AbstractTableHeader extends JTableHeader {
	protected static final Image ascendingOrderCursorImage = ResourceUtilities.loadImageResource("images/cursor_sort_mode_ascending.gif");
	protected static final Image descendingOrderCursorImage = ResourceUtilities.loadImageResource("images/cursor_sort_mode_descending.gif");

   /** The cursor used when setting the order descending on a column.*/
	protected Cursor descendingSortCursor;

	 /** The cursor used when setting the order ascending on a column.*/
	protected Cursor ascendingSortCursor;
	
	  /**
	   * A null model lets JTableHeader create its default column model.
	   */
	  public AbstractTableHeader() {
		  this(null);
	  }
	  
	  /**
	   * Constructor.
	   *
	   * @param cm the table column model to use.
	   */
	  public AbstractTableHeader(final TableColumnModel cm) {
		  super(cm);
	  }

	@Override
	protected TableCellRenderer createDefaultRenderer() {
		return super.createDefaultRenderer();
	}
	/**
	 * Determines wheter a point in the table header can be regarded as the
	 * resize zone. When 'p' is in the outer 3 pixels of a header
	 * cell, we regard the cell as the resize zone.
	 *
	 * @param p  the <code>Point</code> to test for the resize zone
	 * @return true if 'p' lies in the resize zone; otherwise false
	 */
	protected boolean isInResizeZone(final Point p) {
		if (table == null)
			return false;

		final int column = super.columnAtPoint(p);
		if (column >= 0) {
			final Rectangle rect = table.getCellRect(0, column, false);
			final int colWidth = rect.width;
			final int xrel = p.x - rect.x;

			// While a column is being resized, the whole header counts as resize zone, so the drag
			// does not lose the resize cursor. For example, with a 100 px cell, xrel 0–2 and 98–99
			// are in the zone.
			return ((resizingColumn != null) || (xrel > (colWidth - 3)) || (xrel < 3));
		}
		return false;
	}

	@Override
	protected void processMouseEvent(final MouseEvent e) {
		super.processMouseEvent(e);
	}
	
	/**
	 * Sets the cursor shape for the position of the given mouse event.
	 */
	protected abstract void setCursor(final MouseEvent e);

	@Override
	protected final void processMouseMotionEvent(final MouseEvent e) {
		// Only plain moves update the sort cursor. Drags keep whatever cursor the resize logic
		// set.
		if (e.getID() == MouseEvent.MOUSE_MOVED)
			setCursor(e);
		super.processMouseMotionEvent(e);
	}
	
	/**
	 * Allowes for getting the descending cursor.
	 */

	protected final Cursor getDescendingSortCursor() {
		// The cursor is created lazily on first use and then reused.
		if (descendingSortCursor == null) {
			final Toolkit toolkit = Toolkit.getDefaultToolkit();
			descendingSortCursor =
				toolkit.createCustomCursor(
					descendingOrderCursorImage,
					new Point(0, 0),
					"descendingOrderCursor");
		}
		return descendingSortCursor;
	}

	/**
	 * Allowes for getting the ascending cursor.
	 */
	
	protected final Cursor getAscendingSortCursor() {
		if (ascendingSortCursor == null) {
			final Toolkit toolkit = Toolkit.getDefaultToolkit();
			ascendingSortCursor =
				toolkit.createCustomCursor(
					ascendingOrderCursorImage,
					new Point(0, 0),
					"ascendingOrderCursor");
		}
		return ascendingSortCursor;
	}
	
	/**
	 * Width is the widest preferred width among the header renderer and every row's renderer in
	 * the column. Row -1 marks the header cell. The cost grows with the row count.
	 */
	protected final int calculateOptimalWidth(final JTable theTable, final int viewColumn) {

		int width =
			theTable
				.getTableHeader()
				.getDefaultRenderer()
				.getTableCellRendererComponent(
					theTable,
					theTable
						.getTableHeader()
						.getColumnModel()
						.getColumn(viewColumn)
						.getHeaderValue(),
					false,
					false,
					-1,
					viewColumn)
				.getPreferredSize()
				.width;

		final int rowCount = theTable.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			final int tWidth =
				theTable
					.getCellRenderer(i, viewColumn)
					.getTableCellRendererComponent(
						theTable,
						theTable.getValueAt(i, viewColumn),
						false,
						false,
						i,
						viewColumn)
					.getPreferredSize()
					.width;
			width = Math.max(tWidth, width);
		}
		return width;
	}
	
	/**
	 * Processes the sorting which is kicked off by the headers sortings.
	 * Whan an event fires in the tableHeaders code and values are sorted,
	 * this is this method is called to take the proper actions.
	 * 
	 * @param model the model which should be sorted
	 * @param columnIndex the index of the column selected for sorting
	 * @param ascending the ordering direction determined by the event in the header
	 */
	
	protected abstract void processSorting(final AbstractTreeTableModel model, final int columnIndex, final boolean ascending);

	/**
	 * Returns a new array that is one element longer. The input is left unchanged.
	 */
	static int[] add(final int[] array, final int value) {
		int newArray[] = new int[array.length + 1];

		System.arraycopy(array, 0, newArray, 0, array.length);

		newArray[array.length] = value;

		return newArray;
	}

	static int[] remove(final int[] array, final int value) {
		// Assumes the value occurs exactly once. If it is absent the write overflows the array,
		// and duplicates leave zeros at the end.
		int newArray[] = new int[array.length - 1];
		int j = 0;

		for (int i = 0; i < array.length; i++) {
			if (array[i] != value) {
				newArray[j] = array[i];
				j++;
			}
		}

		return newArray;
	}
	
	
	
	//
	//
	// Handling of headerpopup menus
	//
	//

	protected static class HeaderColumnMouseHandler extends MouseAdapter {

		private final PopupMenuBuilder popupBuilder;

		public HeaderColumnMouseHandler(final PopupMenuBuilder popupBuilder) {
			this.popupBuilder = popupBuilder;
		}

		public PopupMenuBuilder getPopupBuilder() {
			return popupBuilder;
		}

		/**
		 * The popup trigger is checked on press, release and click, because which of them carries
		 * the trigger depends on the platform.
		 */
		@Override
		public void mouseReleased(final MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				showPopupMenu(mouseEvent);
			}
		}

		@Override
		public void mousePressed(final MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				showPopupMenu(mouseEvent);
			}
		}

		@Override
		public void mouseClicked(final MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				showPopupMenu(mouseEvent);
			}
		}

		private void showPopupMenu(final MouseEvent e) {
			ActionManager.getMenuFactory().showPopupMenu(e, getPopupBuilder());
		}
	}

	/**
	 * Adjusts table columns size to optimum width (valid only for table or treetable)
	 */
	public static void adjustColumns(final JTable table) {

		final int oldMode = table.getAutoResizeMode();
		// The auto-resize mode is changed only during the resize, then restored at the end.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

		final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
		int size = columnModel.getColumnCount();

		for (int colIdx = 0; colIdx < size; colIdx++) {
			final TableColumn resizingColumn = columnModel.getColumn(colIdx);
			// The "- Icon -" column keeps its width.
			if (!resizingColumn.getIdentifier().toString().equalsIgnoreCase("- Icon -")) {
				final int resizeColumnIndex = columnModel.getColumnIndex(resizingColumn.getIdentifier());
				// Requires the header to be a GroupableTableHeader, or the cast throws.
				int newWidth = ((GroupableTableHeader) (table.getTableHeader())).calculateOptimalWidth(table, resizeColumnIndex);

				/**
				 * If column was optimized then fix column size to avoid shrinking it
				 */
				if (resizingColumn.getMinWidth() == resizingColumn.getWidth() && newWidth <= 32 || //
				// small image column
				        resizingColumn.getMinWidth() == 26) {

					newWidth = resizingColumn.getMinWidth();
				}

				resizingColumn.setPreferredWidth(newWidth);
				resizingColumn.setWidth(newWidth);
			}
		}

		table.repaint();
		table.setAutoResizeMode(oldMode);
	}
}
