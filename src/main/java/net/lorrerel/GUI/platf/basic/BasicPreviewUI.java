/*
 * Acts as the Swing look-and-feel delegate for a JPreview, which draws one cell per TableModel row
 * in a grid. installUI creates a CellRendererPane and then wires defaults, listeners and keyboard
 * actions, and uninstallUI undoes them. Painting, hit testing and sizing all rest on a cached cell
 * size and cached column and row counts. getCellSize, getColumnCount and getRowCount compute these
 * lazily, and redrawPreview or getPreferredSize marks them stale. Mouse presses update the
 * selection and can start an editor component; that component is added over the cell and receives
 * reposted mouse events until editing stops or is cancelled.
 */
package net.lorrerel.GUI.platf.basic;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.CellRendererPane;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.ActionMapUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.platf.PreviewUI;
import net.lorrerel.GUI.platf.UIUtilities;
import net.lorrerel.GUI.preview.JPreview;
import net.lorrerel.GUI.preview.PreviewCellEditor;
import net.lorrerel.GUI.preview.PreviewCellRenderer;

public class BasicPreviewUI extends PreviewUI {
	
	/**
	 * The component this delegate is installed on. installUI sets it and uninstallUI clears it, so
	 * every other method assumes the delegate is installed.
	 */
	protected JPreview preview;
	
	/**
	 * Paints renderer components and also holds them while their preferred size is measured. It is
	 * added to the preview as a child.
	 */
	protected CellRendererPane rendererPane;
	
	/**
	 * The live editor component while a cell is being edited. isEditing tests only whether this is
	 * non-null.
	 */
	protected Component editorComp;
	
	/**
	 * Model index of the cell that editing last started on. It is set in startEditingAt and is not
	 * reset when editing completes.
	 */
	protected int editingIndex = -1;
	
	/**
	 * Created in installListeners and nulled in uninstallListeners. The property handler moves the
	 * model, selection model and cell editor listeners when those properties change.
	 */
	protected ListSelectionListener listSelectionListener;
	protected TableModelListener tableDataListener;
	protected PropertyChangeListener propertyChangeListener;
	protected MouseInputListener mouseInputListener;
	protected FocusListener focusListener;
	protected CellEditorListener cellEditorListener;
	
	/**
	 * Cached grid shape. Both stay -1 until computeColumnAndRowCount first runs.
	 */
	protected int columnCount = -1;
	protected int rowCount = -1;
	/**
	 * Cached cell size. It is null until getCellSize first computes it, and inserts grow it
	 * without a full remeasure.
	 */
	protected Dimension cellSize = null;
	
	/**
	 * Dirty flags for the two caches. redrawPreview(true) sets both; getPreferredSize sets only
	 * the count flag, so each layout pass recomputes the grid for the current width or height.
	 */
	protected boolean recompteCellSize = true;
	protected boolean recomputeColumnRowCount = true;
	
	
	
	public BasicPreviewUI() {
		super();
	}
	
	public static ComponentUI createUI(JComponent preview) {
		// One new delegate per call, so each component gets its own cached sizes and editing
		// state.
		return new BasicPreviewUI();
	}
	
	
	
	public void installUI(JComponent c) {
		preview = (JPreview)c;
		// The pane must exist before any size is computed, because computeCellSize adds renderers
		// to it.
		rendererPane = new CellRendererPane();
		preview.add(rendererPane);
		
		installDefaults();
		installListeners();
		installKeyboardActions();
	}
	
	public void uninstallUI(JComponent c) {
		// Listeners are detached while preview is still set, since detaching reads its model,
		// selection model and editor. preview is cleared last.
		uninstallListeners();
		uninstallDefaults();
		uninstallKeyboardActions();
		
		preview.remove(rendererPane);
		rendererPane= null;
		preview = null;
	}
	
	protected void installKeyboardActions() {
		// The input map comes from the UIManager key Preview.focusInputMap. The action map is
		// shared by all previews through the look-and-feel defaults.
		InputMap im = getInputMap(JComponent.WHEN_FOCUSED);
		SwingUtilities.replaceUIInputMap(preview, JComponent.WHEN_FOCUSED, im);
		
		ActionMap map = getActionMap();
		if (map != null) {
			SwingUtilities.replaceUIActionMap(preview, map);
		}
	}
	
	// Returns the InputMap for given condition.
	InputMap getInputMap(int condition) {
		if (condition == JComponent.WHEN_FOCUSED) {
			return (InputMap)UIManager.get("Preview.focusInputMap");
		}
		return null;
	}
	
	// Returns the ActionMap for the preview.
	// If the map is null it gets created.
	ActionMap getActionMap() {
		// The first call builds the map and stores it in the look-and-feel defaults, so later
		// previews reuse the same action instances. Sharing works because every action reads its
		// target preview from the event source.
		ActionMap map = (ActionMap)UIManager.get("Preview.actionMap");
		if (map == null) {
			map = createActionMap();
			if (map != null) {
				UIManager.getLookAndFeelDefaults().put("Preview.actionMap", map);
			}
		}
		return map;
	}
	
	// Creates the actionMap for the preview
	ActionMap createActionMap() {
		ActionMap map = new ActionMapUIResource();
		map.put("selectAll", new SelectAllAction ());
		map.put("clearSelection", new ClearSelectionAction());
		// NavigateAction takes a column step and a row step; for example (1, 0) moves one column
		// right. A third argument of true extends the selection from the anchor.
		map.put("selectNextColumn", new NavigateAction (1, 0));
		map.put("selectPreviousColumn", new NavigateAction (-1, 0));
		map.put("selectNextRow", new NavigateAction (0, 1));
		map.put("selectPreviousRow", new NavigateAction (0, -1));
		map.put("selectNextColumnExtendSelection", new NavigateAction (1, 0,  true));
		map.put("selectPreviousColumnExtendSelection", new NavigateAction (-1, 0,  true));
		map.put("selectNextRowExtendSelection", new NavigateAction (0, 1,  true));
		map.put("selectPreviousRowExtendSelection", new NavigateAction (0, -1,  true));
		map.put("selectFirstItem", new HomeAction (false));
		map.put("selectLastItem", new EndAction (false));
		map.put("selectFirstItemExtendSelection", new HomeAction (true));
		map.put("selectLastItemExtendSelection", new EndAction (true));
		
		return map;
	}
	
	protected void uninstallKeyboardActions() {
		SwingUtilities.replaceUIActionMap(preview, null);
		SwingUtilities.replaceUIInputMap(preview, JComponent.WHEN_FOCUSED, null);
	}
	
	protected void installDefaults() {
		// Only values that are unset or that came from UIManager are replaced, so colors set by
		// the application stay.
		Color sbg = preview.getSelectionBackground();
		if (sbg == null || sbg instanceof UIResource) {
			preview.setSelectionBackground(UIManager.getColor("Preview.selectionBackground"));
		}
		
		Color sfg = preview.getSelectionForeground();
		if (sfg == null || sfg instanceof UIResource) {
			preview.setSelectionForeground(UIManager.getColor("Preview.selectionForeground"));
		}
		
		Color background = preview.getBackground();
		if (background == null || background instanceof UIResource) {
			background = UIManager.getColor("Preview.background");
			// With no Preview.background default the preview turns non-opaque, and paint then
			// skips filling the background.
			if (background == null) {
				preview.setOpaque(false);
			} else {
				preview.setOpaque(true);
				preview.setBackground(background);
			}
		}
	}
	
	protected void uninstallDefaults() {
		// Clears only UIResource values, so the next look and feel can install its own while
		// values set by the application survive.
		if (preview.getFont() instanceof UIResource)
			preview.setFont(null);
		if (preview.getForeground() instanceof UIResource)
			preview.setForeground(null);
		if (preview.getBackground() instanceof UIResource)
			preview.setBackground(null);
		if (preview.getSelectionBackground() instanceof UIResource)
			preview.setSelectionBackground(null);
		if (preview.getSelectionForeground() instanceof UIResource)
			preview.setSelectionForeground(null);
		if (preview.getCellRenderer() instanceof UIResource)
			preview.setCellRenderer(null);
	}
	
	protected void installListeners() {
		// All listeners are created before any is attached. The model, selection model and editor
		// may be null, in which case nothing is attached to them here.
		propertyChangeListener = createPropertyChangeListener();
		listSelectionListener = createListSelectionListener();
		tableDataListener = createTableModelListener();
		mouseInputListener = createMouseInputListener();
		focusListener = createFocusListener();
		cellEditorListener = createCellEditorListener();
		
		preview.addPropertyChangeListener(propertyChangeListener);
		
		TableModel dataModel = preview.getModel();
		if (dataModel != null) {
			dataModel.addTableModelListener(tableDataListener);
		}
		
		ListSelectionModel selectionModel = preview.getSelectionModel();
		if (selectionModel != null) {
			selectionModel.addListSelectionListener(listSelectionListener);
		}
		
		preview.addMouseListener(mouseInputListener);
		preview.addMouseMotionListener(mouseInputListener);
		
		preview.addFocusListener(focusListener);
		
		PreviewCellEditor editor = preview.getCellEditor();
		if (editor != null) {
			editor.addCellEditorListener(cellEditorListener);
		}
	}
	
	protected void uninstallListeners() {
		preview.removePropertyChangeListener(propertyChangeListener);
		
		// Removes from the model, selection model and editor currently set, which are the ones the
		// property handler kept the listeners on.
		TableModel dataModel = preview.getModel();
		if (dataModel != null) {
			dataModel.removeTableModelListener(tableDataListener);
		}
		
		ListSelectionModel selectionModel = preview.getSelectionModel();
		if (selectionModel != null) {
			selectionModel.removeListSelectionListener(listSelectionListener);
		}
		
		preview.removeMouseListener(mouseInputListener);
		preview.removeMouseMotionListener(mouseInputListener);
		
		preview.removeFocusListener(focusListener);
		
		PreviewCellEditor editor = preview.getCellEditor();
		if (editor != null) {
			editor.removeCellEditorListener(cellEditorListener);
		}
		
		mouseInputListener = null;
		focusListener = null;
		propertyChangeListener = null;
		tableDataListener = null;
		listSelectionListener = null;
		cellEditorListener = null;
	}
	
	protected PropertyChangeListener createPropertyChangeListener() {
		return new PropertyChangeHandler();
	}
	
	protected ListSelectionListener createListSelectionListener() {
		return new ListSelectionHandler();
	}
	
	protected ListDataListener createListDataListener() {
		return new ListDataHandler();
	}
	
	
	protected TableModelListener createTableModelListener() {
		return new TableDataHandler();
	}
	
	protected MouseInputListener createMouseInputListener() {
		return new MouseInputHandler();
	}
	
	protected FocusListener createFocusListener() {
		return new FocusHandler();
	}
	
	protected CellEditorListener createCellEditorListener() {
		return new CellEditorHandler();
	}
	
	public void paint(Graphics g, JComponent c) {
		// Only cells whose index lies between the cells nearest the clip's top-left and
		// bottom-right corners are considered, and each one is painted only if its bounds meet the
		// clip.
		Rectangle clip = g.getClipBounds();
		
		if (preview.isOpaque()) {
			g.setColor(preview.getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
		}
		
		int modelSize = preview.getModel().getRowCount();
		// With closest true, corners beyond the grid or the last item are clamped to the nearest
		// existing cell instead of giving -1.
		int start = preview.getIndexForPoint(clip.getLocation(), true);
		int end = preview.getIndexForPoint(new Point(clip.x + clip.width, clip.y + clip.height), true);
		// Cells are not drawn for an empty model or when the end index is not below the model
		// size; the background has already been filled by then.
		if (modelSize <= 0 || modelSize <= end) {
			return;
		}
		
		if (end != -1 && start != -1) {
			// In a row-by-row layout, the index range also covers cells in columns outside the
			// clip, and the intersects test skips them. With 4 columns and a clip over columns 1
			// and 2 of rows 0 and 1, start is 1 and end is 6, but indices 3 and 4 are skipped.
			for (int i = start; i < end + 1; i++) {
				Rectangle cellRect = preview.getCellBounds(i);
				if (clip.intersects(cellRect)) {
					paintCell(g, cellRect, i);
				}
			}
		}
	}
	
	public void paintCell(Graphics g, Rectangle cellRect, int index) {
		// prepareRenderer configures the renderer for this index. The pane then validates it and
		// paints it into the cell rectangle.
		Component c = preview.prepareRenderer(preview.getCellRenderer(), index);
		rendererPane.paintComponent(g, c, preview, cellRect.x, cellRect.y, cellRect.width, cellRect.height, true);
	}
	
	
	public Dimension getCellSize(JPreview preview) {
		// Cached until recompteCellSize is set again. The argument is not used; the delegate's own
		// preview is measured.
		if (recompteCellSize) {
			recompteCellSize = false;
			cellSize = computeCellSize();
		}
		return cellSize;
	}
	
	public Rectangle getCellBounds(JPreview preview, int index) {
		Dimension cellSize = preview.getCellSize();
		Insets insets = preview.getCellInsets();
		int cellWidth = cellSize.width;
		int cellHeight = cellSize.height;
		int column = preview.getColumnIndex(index);
		int row = preview.getRowIndex(index);
		// Cells sit on a uniform pitch of cell size plus insets. With a 50×40 cell, insets of 2 on
		// each side, column 3 and row 1, x = 3*(50+4)+2 = 164 and y = 1*(40+4)+2 = 46.
		int x = column * (cellWidth + insets.left + insets.right) + insets.left;
		int y = row * (cellHeight + insets.top + insets.bottom) + insets.top;
		Rectangle cellRect = new Rectangle(x, y, cellWidth, cellHeight);
		return cellRect;
	}
	
	public int getIndexForPoint(JPreview preview, Point p, boolean closest) {
		// Maps the point to a grid column and row by dividing by the cell pitch, then to a model
		// index in the orientation's order. With closest, out-of-range rows, columns or indices
		// are clamped to the last one. Without it they give -1, and so does a point in an inset
		// gap rather than inside the cell.
		Dimension cellSize = preview.getCellSize();
		Insets insets = preview.getCellInsets();
		int cellWidth = cellSize.width + insets.left + insets.right;
		int cellHeight = cellSize.height + insets.bottom + insets.top;
		int columnCount = preview.getColumnCount();
		int rowCount = preview.getRowCount();
		
		// Subtracting the remainder gives whole cells. For x = 130 and a pitch of 54, the
		// remainder is 22 and the column is (130-22)/54 = 2.
		int remainder = p.x % cellWidth;
		int columnIndex = (p.x - remainder) / cellWidth;
		remainder = p.y % cellHeight;
		int rowIndex = (p.y - remainder) / cellHeight;
		int index = -1;
		
		// orientations 2 and 1 lay cells out row by row, 3 and 0 column by column
		if (preview.getLayoutOrientation() == 2 || 
			preview.getLayoutOrientation() == 1) {
			if (rowIndex >= rowCount) {
				if (closest) {
					rowIndex = rowCount - 1;
				}else {
					return -1;
				}
			}
			
			if (columnIndex >= columnCount) {
				if (closest) {
					columnIndex = columnCount - 1;
				}else {
					return -1;
				}
			}
			// Row-major order: with 4 columns, row 2 and column 1 give index 9.
			index = columnCount * rowIndex + columnIndex;
		}else if (preview.getLayoutOrientation() == 3 ||
				  preview.getLayoutOrientation() == 0){
			if (rowIndex >= rowCount) {
				if (closest) {
					rowIndex = rowCount - 1;
				}else {
					return -1;
				}
			}
			
			if (columnIndex >= columnCount) {
				if (closest) {
					columnIndex = columnCount - 1;
				}else {
					return -1;
				}
			}
			// Column-major order: with 3 rows, column 2 and row 1 give index 7.
			index = rowCount * columnIndex + rowIndex;
		}
		
		// Grid cells past the last model item, such as the tail of a partly filled last row, count
		// as outside the model.
		if (index >= preview.getModel().getRowCount()) {
			if (closest) {
				index = preview.getModel().getRowCount() - 1;
			}else {
				return -1;
			}
		}
		
		// A negative result, as when closest clamps against an empty model, becomes -1.
		index = (index < 0) ? -1 : index;
		
		if (index != -1) {
			Rectangle bounds = preview.getCellBounds(index);
			// Without closest, a point inside the insets around a cell counts as a miss.
			if (!closest && !bounds.contains(p)) {
				return -1;
			}
		}
		
		return index;
	}
	
	public int getColumnCount(JPreview preview) {
		// Both counts come from one computation, so whichever getter runs first clears the flag
		// for both.
		if (recomputeColumnRowCount) {
			recomputeColumnRowCount = false;
			computeColumnAndRowCount();
		}
		return columnCount;
	}
	
	public int getRowCount(JPreview preview) {
		if (recomputeColumnRowCount) {
			recomputeColumnRowCount = false;
			computeColumnAndRowCount();
		}
		return rowCount;
	}
	
	protected void computeColumnAndRowCount() {
		// The wrapping orientations size the grid from getSize. For orientation 2 with a width of
		// 250 and a pitch of 54, there are 4 columns; 10 items give 2 full rows plus a remainder
		// of 2, so 3 rows.
		int modelSize = preview.getModel().getRowCount();
		if (preview.getLayoutOrientation() == 2) {
			// wrap by the available width
			Dimension size = getSize(preview);
			Dimension cellSize = preview.getCellSize();
			Insets insets = preview.getCellInsets();
			int cellWidth = cellSize.width + insets.left + insets.right;
			int remainder = size.width % cellWidth;
			int columns = ((size.width - remainder) / cellWidth);
			// Keeps at least one column even when the width is smaller than one cell, which also
			// keeps the division below from dividing by zero.
			columnCount = columns == 0 ? 1 : columns;
			remainder = modelSize%columnCount;
			int rows = (modelSize - remainder) / columnCount;
			rows = remainder > 0 ? rows + 1 : rows;
			// An empty model still reports one row here.
			rowCount = rows == 0 ? 1: rows;
		}else if (preview.getLayoutOrientation() == 3) {
			// wrap by the available height
			Dimension size = getSize(preview);
			Dimension cellSize = preview.getCellSize();
			Insets insets = preview.getCellInsets();
			int cellHeight = cellSize.height + insets.bottom + insets.top;
			int remainder = size.height % cellHeight;
			int rows = ((size.height - remainder) / cellHeight);
			// Keeps at least one row when the height is smaller than one cell, so the item
			// division below never divides by zero.
			rowCount = rows == 0 ? 1 : rows;
			remainder = modelSize%rowCount;
			int columns = (modelSize - remainder) / rowCount;
			columns = remainder > 0 ? columns + 1 : columns;
			columnCount = columns == 0 ? 1: columns;
		}else if (preview.getLayoutOrientation() == 0){
			// single column
			columnCount = 1;
			// For the single-line layouts the count equals the model size and may be 0.
			rowCount = modelSize;
		}else if (preview.getLayoutOrientation() == 1){
			// single row
			columnCount = modelSize;
			rowCount = 1;
		}
	}
	
	protected Dimension computeCellSize(Dimension currentSize, int index, int length){
		// Returns the per-dimension maximum of currentSize and the renderer preferred sizes for
		// items index through index+length-1; for example, 40×30 and an item of 50×20 give 50×30.
		// A JComponent renderer with set and equal minimum and maximum sizes of positive width
		// returns that fixed size without measuring any item. A length of 0 returns currentSize,
		// or 0×0 if that is null.
		Dimension size;
		PreviewCellRenderer renderer = preview.getCellRenderer();
		Dimension theSize = currentSize != null ? currentSize : new Dimension(0, 0);
		for (int i = index; i < index + length; i++) {
			if (renderer instanceof JComponent) {
				JComponent jc = (JComponent)renderer;
				if (jc.isMinimumSizeSet() &&
						jc.isMaximumSizeSet()) {
					size = jc.getMinimumSize();
					if (size != null && size.equals(jc.getMaximumSize()) && size.width > 0) {
						theSize = size;
						break;
					}
				}
			}
			Component c = preview.prepareRenderer(renderer, i);
			// Each renderer is parented to the pane while it is measured, and removeAll afterwards
			// empties the pane again.
			rendererPane.add(c);
			size = c.getPreferredSize();
			// When either the width or the height is larger, the current size grows in that
			// dimension, so the result is the per-dimension maximum.
			if (theSize == null || size.width > theSize.width ||
					size.height > theSize.height) {
				theSize = theSize == null ? size : new Dimension(Math.max(theSize.width, size.width),
						Math.max(theSize.height, size.height));
			}
		}
		
		rendererPane.removeAll();
		
		return theSize;
	}
	
	protected Dimension computeCellSize() {
		// Measures every item in the model, so the cost grows with the model size. getCellSize
		// caches the result.
		TableModel dataModel = preview.getModel();
		return computeCellSize(null, 0, dataModel.getRowCount());
	}
	
	public Dimension getPreferredSize(JComponent c) {
		preview.getModel().getRowCount();
		
		// Marks the counts stale so each call refits the grid to the current viewport or component
		// size; the cell size stays cached. For example, 4 columns and 3 rows at a 54×44 pitch
		// give 216×132.
		recomputeColumnRowCount = true;
		Dimension cellSize = preview.getCellSize();
		Insets insets = preview.getCellInsets();
		int cellWidth = cellSize.width + insets.left + insets.right;
		int cellHeight = cellSize.height + insets.bottom + insets.top;
		int columnCount = preview.getColumnCount();
		int rowCount = preview.getRowCount();
		int width = columnCount * cellWidth;
		int height = rowCount * cellHeight;
		return new Dimension(width, height);
	}
	
	public Dimension getMinimumSize(JComponent c) {
		// Minimum and maximum equal the preferred size, so layout managers are not allowed to
		// resize the grid.
		return getPreferredSize(c);
	}
	
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}
	
	private Dimension getSize(JPreview preview) {
		// Inside a viewport its extent is used, so a wrapping layout fits the visible area rather
		// than the preview's own preferred size.
		Component c = preview.getParent();
		if (c instanceof JViewport) {
			return ((JViewport)c).getSize();
		}
		return preview.getSize();
	}
	
	//
	// Cell Editing
	//
	
	protected boolean startEditingAt(int index, EventObject anEvent) {
		// Rejects -1, out-of-range indices and non-editable previews. An edit already in progress
		// must stop cleanly first, or no new edit starts.
		if (index == -1 || !preview.isEditable() ||
				index >= preview.getModel().getRowCount()) {
			return false;
		}
		if (isEditing(preview)) {
			if (!stopEditing(preview)) {
				return false;
			}
		}
		
		PreviewCellEditor editor = preview.getCellEditor();
		
		// The editor decides from the triggering event whether to edit; anEvent is null for
		// programmatic starts.
		if (editor != null && editor.isCellEditable(anEvent)) {
			editorComp = preview.prepareEditor(editor, index);
			editingIndex = index;
			// The bounds are read before setBounds moves the component over the cell, so the
			// immediate repaint covers its previous area.
			Rectangle bounds = editorComp.getBounds();
			// Selection moves to the cell only when the editor asks for it.
			if (editor.shouldSelectCell(anEvent)) {
				preview.getSelectionModel().setSelectionInterval(index, index);
			}
			editorComp.setBounds(preview.getCellBounds(index));
			preview.add(editorComp);
			editorComp.validate();
			
			preview.paintImmediately(bounds);
			return true;
		}
		
		return false;
	}
	
	public boolean startEditingAt(JPreview preview, int index) {
		if (index == -1 || !preview.isEditable() ||
				index >= preview.getModel().getRowCount()) {
			return false;
		}
		
		// Scrolls the cell into view, then starts editing with no triggering event.
		preview.scrollRectToVisible(preview.getCellBounds(index));
		return startEditingAt(index, null);
	}
	
	public boolean stopEditing(JPreview preview) {
		// The editor may refuse to stop, for example on a value it rejects. Editing then stays
		// active and false is returned.
		if (isEditing(preview) && preview.getCellEditor().stopCellEditing()) {
			completEditing(preview);
			return true;
		}
		return false;
	}
	
	public void cancelEditing(JPreview preview) {
		// Cancelling cannot be refused, so the editor component is removed whenever editing was
		// active.
		if (isEditing(preview)) {
			preview.getCellEditor().cancelCellEditing();
			completEditing(preview);
		}
	}
	
	public boolean isEditing(JPreview preview) {
		return (editorComp == null) ? false : true;
	}
	
	protected void completEditing(JPreview preview) {
		// The cell editor listener also calls this when the editor stops or cancels on its own.
		// Because editorComp is set to null, a second call does nothing.
		if (editorComp != null) {
			Rectangle bounds = editorComp.getBounds();
			preview.remove(editorComp);
			editorComp = null;
			preview.paintImmediately(bounds);
		}
	}
	
	
	//
	// Utility methods
	//
	
	private void redrawPreview(boolean recompueCellSize) {
		// With true, both caches are marked stale. With false only revalidate and repaint run,
		// though the revalidate pass still recomputes the counts through getPreferredSize.
		if (recompueCellSize) {
			recompteCellSize = true;
			recomputeColumnRowCount = true;
		}
		preview.revalidate();
		preview.repaint();
	}
	
	private void repaint(int firstIndex, int lastIndex) {
		// Repaints only the visible part of a changed index range. An index outside the model
		// repaints the whole preview, and a range entirely outside the visible indices repaints
		// nothing.
		int count = preview.getModel().getRowCount();
		int first = Math.min(firstIndex, lastIndex);
		int last = Math.max(firstIndex, lastIndex);
		
		if (first >= count || first < 0 || last >= count || last < 0) {
			preview.repaint();
		}else {
			int firstVisible = preview.getFirstVisibleIndex();
			int lastVisible = preview.getLastVisibleIndex();
			
			if (first > lastVisible || last < firstVisible) {
				return;
			}
			
			first = (first > firstVisible) ? first : firstVisible;
			last = (last > lastVisible) ? last : lastVisible;
			
			Rectangle rect = null;
			// The cell rectangles are unioned into one repaint area.
			for (int i = first ; i <= last; i++) {
				if (rect == null) {
					rect = preview.getCellBounds(i);
				}else {
					rect.add(preview.getCellBounds(i));
				}
			}
			preview.repaint(rect);
		}
	}
	
	private static void scrollToLeadSelection(JPreview preview) {
		// Only a lead index inside the model scrolls; -1, meaning no lead, does nothing.
		int index = preview.getSelectionModel().getLeadSelectionIndex();
		int modelSize = preview.getModel().getRowCount();
		
		if (index < modelSize && index > -1) {
			Rectangle rect = preview.getCellBounds(index);
			preview.scrollRectToVisible(rect);
		}
	}
	
	//
	// Listener classes
	//
	
	public class PropertyChangeHandler implements PropertyChangeListener {
		/**
		 * Model and cell editor changes move the listeners. Renderer, cell size and model changes
		 * mark both caches stale, while insets, orientation, selection model and opaque changes
		 * only revalidate and repaint.
		 */
		public void propertyChange(PropertyChangeEvent e) {
			String name = e.getPropertyName();
			Object oldValue = e.getOldValue();
			Object newValue = e.getNewValue();
			
			if (name.equals("model")) {
				if (oldValue != null) {
					((TableModel)oldValue).removeTableModelListener(tableDataListener);
				}
				
				((TableModel) newValue).addTableModelListener(tableDataListener);
				// Editing stops before the grid is rebuilt for the new model.
				stopEditing(preview);
				redrawPreview(true);
			}else if (name.equals("selectionModel")) {
				((ListSelectionModel) oldValue).removeListSelectionListener(listSelectionListener);
				((ListSelectionModel) newValue).addListSelectionListener(listSelectionListener);
				redrawPreview(false);
			}else if (name.equals("cellRenderer")) {
				redrawPreview(true);
			}else if (name.equals("cellSize")) {
				redrawPreview(true);
			}else if (name.equals("cellInsets")) {
				redrawPreview(false);
			}else if (name.equals("editable")) {
				stopEditing(preview);
			}else if (name.equals("cellEditor")) {
				stopEditing(preview);
				if (oldValue != null) {
					((PreviewCellEditor)oldValue).removeCellEditorListener(cellEditorListener);
				}
				
				if (newValue != null) {
					((PreviewCellEditor)newValue).addCellEditorListener(cellEditorListener);
				}
			}else if (name.equals("layoutOrientation")) {
				stopEditing(preview);
				redrawPreview(false);
			}else if (name.equals("opaque")) {
				redrawPreview(false);
			}
			
		}
	}
	
	public class ListSelectionHandler implements ListSelectionListener {
		/**
		 * Repaints the cells between the event's first and last index, in either order.
		 */
		public void valueChanged(ListSelectionEvent e) {
			repaint(e.getFirstIndex(), e.getLastIndex());
		}
	}
	
	public class TableDataHandler implements TableModelListener {
		/**
		 * Insertions grow the cached cell size by measuring only the new rows. Deletions keep it,
		 * so it can stay larger than any remaining item.
		 */
		public void tableChanged(TableModelEvent e) {
			int type = e.getType();
			if (type == TableModelEvent.INSERT) {
				int index = e.getFirstRow();
				// Rows 3 through 5 give a length of 3, and later selected indices shift up by that
				// amount.
				int length = (e.getLastRow() + 1) - index;
				preview.getSelectionModel().insertIndexInterval(index, length, true);
				cellSize = computeCellSize(cellSize, index, length);
				redrawPreview(false);
			}else if (type == TableModelEvent.UPDATE) {
				// A first row of -1 or a last row of Integer.MAX_VALUE marks a change to the whole
				// table. The edit is cancelled, the selection is cleared and the grid counts are
				// recomputed, but the cached cell size is kept.
				if (e.getFirstRow() == -1 || e.getLastRow() == Integer.MAX_VALUE) {
					cancelEditing(preview);
					preview.getSelectionModel().clearSelection();
					computeColumnAndRowCount();
					redrawPreview(false);
				}else {
					repaint(e.getFirstRow(), e.getLastRow());
				}
			}else if (type == TableModelEvent.DELETE) {
				// Selected indices after the removed interval shift down to close the gap.
				preview.getSelectionModel().removeIndexInterval(e.getFirstRow(),
																e.getLastRow());
				redrawPreview(false);
			}
		}
		
	}
	
	/**
	 * Handles ListDataEvent the same way as TableDataHandler, using index0 and index1 as the
	 * range.
	 */
	public class ListDataHandler implements ListDataListener {
		
		public void contentsChanged(ListDataEvent e) {
			repaint(e.getIndex0(), e.getIndex1());
		}
		
		public void intervalAdded(ListDataEvent e) {
			int index = e.getIndex0();
			int length = e.getIndex1() + 1 - index;
			// Unlike the table handler, this inserts the new selection slots after the index
			// rather than before it.
			preview.getSelectionModel().insertIndexInterval(index, length, false);
			cellSize = computeCellSize(cellSize, index, length);
			redrawPreview(false);
		}
		
		public void intervalRemoved(ListDataEvent e) {
			preview.getSelectionModel().removeIndexInterval(e.getIndex0(), e.getIndex1());
			redrawPreview(false);
		}
	}
	
	protected class MouseInputHandler implements MouseInputListener {
		/**
		 * The editor's deepest child under the press point. It receives reposted mouse events
		 * while editing.
		 */
		private Component dispatchComponent;
		/**
		 * True when the press itself updated the selection. A press consumed elsewhere leaves it
		 * false, so the selection is adjusted on release instead.
		 */
		private boolean selectedOnPress;
		
		public void mouseClicked(MouseEvent e) {
			
		}
		
		public void mouseEntered(MouseEvent e) {
			
		}
		
		public void mouseExited(MouseEvent e) {
			
		}
		
		public void mousePressed(MouseEvent e) {
			if (e.isConsumed()) {
				selectedOnPress = false ;
			}else {
				selectedOnPress = true;
				adjustFocusAndSelection(e);
			}
		}
		
		
		/**
		 * Set by any drag and cleared at the end of every release.
		 */
		private boolean dragged = false;
		public void mouseReleased(MouseEvent e) {
			if (!dragged) {
				// A plain left click that ends on an already selected cell narrows the selection
				// to that cell. A press on a multi-selection therefore keeps it until release.
				if (selectedOnPress) {
					if (!e.isConsumed()) {
						int index = getIndexForPoint(preview, e.getPoint(), false);
						JPreview preview = (JPreview)e.getSource();
						ListSelectionModel selModel = preview.getSelectionModel();
						if (!UIUtilities.isMultiSelectEvent(e) &&
								!UIUtilities.isToggleSelectionEvent(e) &&
								SwingUtilities.isLeftMouseButton(e)&& 
								index != -1 &&
								selModel.isSelectedIndex(index)) {
							selModel.setSelectionInterval(index, index);
						}
						// Ends the adjusting period that a press opened.
						preview.getSelectionModel().setValueIsAdjusting(false);
					}
				}else {
					adjustFocusAndSelection(e);
				}
			}else {
				// After a drag, the release is forwarded to the editor child the press hit, and
				// then forwarding ends.
				repostEvent(e);
				dispatchComponent = null;
				preview.getSelectionModel().setValueIsAdjusting(false);
			}
			dragged = false;
		}
		
		
		void adjustFocusAndSelection(MouseEvent e) {
			// Takes focus if allowed, then updates the selection for the hit cell. Toggle events
			// flip that cell, multi-select events with an anchor select from the anchor through
			// it, and plain presses on an unselected cell select only it. It then tries to start
			// editing and, on success, forwards the event to the editor's child under the point.
			if (!preview.isEnabled()) {
				return;
			}
			
			JPreview preview = (JPreview)e.getSource();
			if (!preview.hasFocus() &&
					preview.isRequestFocusEnabled()) {
				preview.requestFocus();
			}
			
			int index = getIndexForPoint(preview, e.getPoint(), false);
			if (index != -1) {
				// Only presses mark the selection as adjusting, and mouseReleased closes that
				// period.
				boolean adjusting = e.getID() == MouseEvent.MOUSE_PRESSED;
				ListSelectionModel selModel = preview.getSelectionModel();
				selModel.setValueIsAdjusting(adjusting);
				int anchorIndex = selModel.getAnchorSelectionIndex();
				boolean isSelected = selModel.isSelectedIndex(index);
				
				if (!e.isPopupTrigger()) {
					if (UIUtilities.isToggleSelectionEvent(e)) {
						if (isSelected) {
							selModel.removeSelectionInterval(index, index);
						}else {
							selModel.addSelectionInterval(index, index);
						}
					}else if(UIUtilities.isMultiSelectEvent(e) &&
							anchorIndex != -1) {
						selModel.setSelectionInterval(anchorIndex, index);
					}else if (adjusting &&
							!selModel.isSelectedIndex(index)) {
						// A plain press on an already selected cell leaves the selection
						// unchanged, and mouseReleased narrows it later.
						selModel.setSelectionInterval(index, index);
					}
					
					if (startEditingAt(index, e)) {
						setDispatchComponent(e);
						repostEvent(e);
						return;
					}
				}
			}else if (!UIUtilities.isToggleSelectionEvent(e) &&
					!UIUtilities.isMultiSelectEvent(e) && 
					!e.isPopupTrigger()) {
				// A miss clears the selection unless the event is a toggle, a multi-select or a
				// popup trigger.
				preview.clearSelection();
			}
		}
		
		
		public void mouseDragged(MouseEvent e) {
			dragged = true;
		}
		
		public void mouseMoved(MouseEvent e) {
			
		}
		
		// If editing, Sets the dispatchComponent variable to the Component
		// that should receive mouse events during editing
		private void setDispatchComponent(MouseEvent e) {
			Point p = e.getPoint();
			// Converts the press point into the editor component's coordinates before finding its
			// deepest child.
			Point p2 = SwingUtilities.convertPoint(preview, p, editorComp);
			dispatchComponent = SwingUtilities.getDeepestComponentAt(
					editorComp, p2.x, p2.y);
		}
		
		private boolean repostEvent(MouseEvent e) {
			// Returns whether the event was forwarded. Nothing happens when no editor child was
			// hit or editing has ended.
			if (dispatchComponent != null && isEditing(preview)) {
				MouseEvent e2 = SwingUtilities.convertMouseEvent(preview,
						e, dispatchComponent);
				dispatchComponent.dispatchEvent(e2);
				return true;
			}
			return false;
		}
		
	}
	
	/**
	 * The target preview comes from the event source, so one instance serves every preview sharing
	 * the action map.
	 */
	protected static class ClearSelectionAction extends AbstractAction {
		public ClearSelectionAction() {
			
		}
		
		public void actionPerformed(ActionEvent e) {
			JPreview preview = (JPreview)e.getSource();
			preview.getSelectionModel().clearSelection();
		}
	}
	
	protected static class SelectAllAction extends AbstractAction {
		public SelectAllAction() {
			
		}
		
		public void actionPerformed(ActionEvent e) {
			JPreview preview = (JPreview)e.getSource();
			
			int selectionMode = preview.getSelectionModel().getSelectionMode();
			// Does nothing in single-selection mode. Otherwise it selects from 0 to the last item,
			// which becomes the lead and is scrolled into view.
			if (selectionMode != ListSelectionModel.SINGLE_SELECTION) {
				int size = preview.getModel().getRowCount() - 1;
				preview.getSelectionModel().setSelectionInterval(0, size);
				scrollToLeadSelection(preview);
			}
		}
	}
	
	protected static class PageUPDownAction extends AbstractAction{
		private boolean up;
		public PageUPDownAction(boolean up) {
			this.up = up;
		}
		
		public void actionPerformed(ActionEvent e) {
			
		}
	}
	
	/**
	 * x is the column step and y the row step applied to the lead cell.
	 */
	protected static class NavigateAction extends AbstractAction {
		private boolean multiSelection;
		private int x=0;
		private int y=0;
		
		public NavigateAction(int x, int y) {
			this(x, y, false);
		}
		
		public NavigateAction(int x, int y, boolean multiSelection) {
			this.multiSelection = multiSelection;
			this.x = x;
			this.y = y;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Without extending, or in single-selection mode, only the target is selected.
			// Otherwise the range runs from the anchor, or from the lead when there is no anchor,
			// to the target. A target outside the grid changes nothing.
			JPreview preview = (JPreview)e.getSource();
			ListSelectionModel model = preview.getSelectionModel();
			int selectionMode = model.getSelectionMode();
			int index = model.getLeadSelectionIndex();
			int anchorIndex = model.getAnchorSelectionIndex();
			anchorIndex = anchorIndex == -1 ? index : anchorIndex;
			
			int selIndex = getIndexToSelect(preview, index);
			if (selIndex > -1) {
				if (!multiSelection || selectionMode == ListSelectionModel.SINGLE_SELECTION) {
					model.setSelectionInterval(selIndex, selIndex);
				}else {
					model.setSelectionInterval(anchorIndex, selIndex);
				}
				scrollToLeadSelection(preview);
			}
		}
		
		private int getIndexToSelect(JPreview preview, int leadIndex) {
			// With 4 columns in row-major order, a lead at index 3 (column 3, row 0) stepping
			// right gets column 4 and wraps to column 0 of row 1. On the last row no wrap happens,
			// and the move is rejected.
			if (leadIndex != -1 && leadIndex < preview.getModel().getRowCount()) {
				int row = preview.getRowIndex(leadIndex) + y;
				int column = preview.getColumnIndex(leadIndex) + x;
				
				// row by row layouts wrap to the next row, column by column layouts to the next column
				int layoutOrientation = preview.getLayoutOrientation();
				if (layoutOrientation == 2
		                || layoutOrientation == 1) {
					if (column >= preview.getColumnCount() &&
							row + 1 < preview.getRowCount()) {
						column = 0;
						row += 1;
					}else if (column == -1 && row - 1 >= 0) {
						column = preview.getColumnCount() - 1;
						row -= 1;
					}
				}else if (layoutOrientation == 3 || 
						layoutOrientation == 0) {
					if (row >= preview.getRowCount() &&
							column + 1 < preview.getColumnCount()) {
						row = 0;
						column += 1;
					}else if (row == -1 && column - 1 >= 0) {
						row = preview.getRowCount() - 1;
						column -= 1;
					}
				}
				
				// Only positions inside the grid are accepted; getModelIndex turns them back into
				// a model index.
				if (row > -1 && row < preview.getRowCount() &&
						column > -1 && column < preview.getColumnCount()) {
					int index = preview.getModelIndex(row, column);
					return index;
				}
			}
			return -1;
		}
	}
	
	public static class HomeAction extends AbstractAction {
		/**
		 * With extendSelection only the lead index moves; otherwise the selection becomes that
		 * single index.
		 */
		boolean extendSelection;
		public HomeAction(boolean extendSelection) {
			this.extendSelection = extendSelection;
		}
		
		public void actionPerformed(ActionEvent e) {
			JPreview preview = (JPreview)e.getSource();
			ListSelectionModel model = preview.getSelectionModel();
			int index = getIndex(preview);
			if (extendSelection) {
				model.setLeadSelectionIndex(index);
			}else {
				model.setSelectionInterval(index, index);
			}
			scrollToLeadSelection(preview);
		}
		
		protected int getIndex(JPreview preview) {
			// Subclasses override this to choose the target index; here it is the first item.
			return 0;
		}
	}
	
	public static class EndAction extends HomeAction {
		public EndAction(boolean extendSelection) {
			super(extendSelection);
		}
		
		protected int getIndex(JPreview preview) {
			// The last model index, which is -1 for an empty model.
			return preview.getModel().getRowCount() - 1;
		}
	}
	
	/**
	 * Repaints the lead cell on focus changes so its drawing can reflect the new focus state.
	 */
	public class FocusHandler implements FocusListener {
		public void focusGained(FocusEvent e) {
			repaintCellFocus(e);
		}
		
		public void focusLost(FocusEvent e) {
			repaintCellFocus(e);
		}
		
		protected void repaintCellFocus(FocusEvent e) {
			JPreview preview = (JPreview)e.getSource();
			int leadIndex = preview.getSelectionModel().getLeadSelectionIndex();
			if (leadIndex != -1 && leadIndex < preview.getModel().getRowCount()) {
				repaint(leadIndex, leadIndex);
			}
		}
	}
	
	/**
	 * When the editor stops or cancels on its own, this removes its component. Calls made through
	 * stopEditing and cancelEditing also reach completEditing, and the isEditing check keeps that
	 * from running twice.
	 */
	public class CellEditorHandler implements CellEditorListener {
		public void editingStopped(ChangeEvent e) {
			if (isEditing(preview)) {
				completEditing(preview);
			}
		}
		
		public void editingCanceled(ChangeEvent e) {
			if (isEditing(preview)) {
				completEditing(preview);
			}
		}
	}
}
