/*
 * Displays the rows of a TableModel as a grid of cells that can be selected, scrolled, rendered
 * and edited, while the PreviewUI delegate does the layout, hit testing, cell bounds and editing.
 * The component itself keeps the state. Each row's value is column 0 of the model, and the
 * renderer and editor receive it through prepareRenderer and prepareEditor. Setters fire property
 * changes under the public property names, so listeners can react to each change. Selection
 * indexes are model row indexes, and their grid row and column follow from the layout orientation
 * and the UI's row or column count. A rubberband with item-selection and autoscroll listeners is
 * attached when the component is built.
 */
package net.lorrerel.GUI.preview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import net.lorrerel.GUI.model.cache.ValueVisibility;
import net.lorrerel.GUI.platf.PreviewUI;
import net.lorrerel.GUI.util.AdaptedListSelectionModel;
import net.lorrerel.GUI.util.AutoscrollRubberbandListener;
import net.lorrerel.GUI.util.Rubberband;

public class JPreview extends JComponent implements Scrollable, ValueVisibility {
	private static final String uiClassID = "PreviewUI";
	public static final String CELL_EDITOR_PROPERTY = "cellEditor";
	public static final String CELL_RENDERER_PROPERTY="cellRenderer";
	public static final String MODEL_PROPERTY="model";
	public static final String SELECTION_MODEL_PROPERTY="selectionModel";
	public static final String CELL_SIZE_PROPERTY = "cellSize";
	public static final String CELL_INSETS_PROPERTY = "cellInsets";
	public static final String EDITABLE_PROPERTY = "editable";
	public static final String LAYOUT_ORIENTATION_PROPERTY = "layoutOrientation";
	public static final int VERTICAL = 0;
	public static final int HORIZONTAL = 1;
	public static final int HORIZONTAL_WRAP = 2;
	public static final int VERTICAL_WRAP = 3;
	
	/**
	 * Defaults to HORIZONTAL_WRAP and must stay within VERTICAL through VERTICAL_WRAP, as
	 * setLayoutOrientation enforces.
	 */
	private int layoutOrientation = HORIZONTAL_WRAP;
	private ListSelectionModel selectionModel;
	private TableModel model;
	private PreviewCellRenderer cellRenderer;
	/**
	 * Null means no fixed size, so getCellSize asks the UI instead.
	 */
	private Dimension cellSize = null;
	private Insets cellInsets = new Insets(2,2,2,2);
	private Color selectionForeground;
	private Color selectionBackground;
	private boolean editable = true;
	/**
	 * No default editor is created; it stays null until setCellEditor is called.
	 */
	protected transient PreviewCellEditor cellEditor;
	private Rubberband rubberband = null; 
	
	public JPreview(){
		this(createDefaultModel());
	}
	
	/**
	 * The selection model must exist before setModel, because setModel clears the selection. The
	 * null checks catch subclasses whose create methods return null. updateUI runs before
	 * setModel, so the delegate is installed when the model change fires.
	 */
	public JPreview(TableModel model){
		selectionModel =createDefaultSelectionModel();
		cellRenderer= createDefaultCellRenderer();
		
		if(selectionModel == null){
			throw new IllegalArgumentException("selectionModel must non-null");
		}
		if(cellRenderer == null){
			throw new IllegalArgumentException("cellRenderer must non-null");
		}
		updateUI();
		setModel(model);
		rubberband = new Rubberband(this);
		rubberband.addRubberbandListener(new SelectItemRubberbandListener(this));
		rubberband.addRubberbandListener(new AutoscrollRubberbandListener(this));
	}
	
	/**
	 * Registering with the shared ToolTipManager makes Swing call getToolTipText(MouseEvent) for
	 * per-cell tips; removeNotify undoes the registration when the component leaves its hierarchy.
	 */
	public void addNotify(){
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.registerComponent(this);
		super.addNotify();
	}
	
	public void removeNotify(){
		ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
		toolTipManager.unregisterComponent(this);
		super.removeNotify();
	}
	
	public void setRubberbandEnabled(boolean enabled){
		rubberband.setEnabled(enabled);
	}
	
	public boolean isRubberbandEnabled(){
		return rubberband.isEnabled();
	}

	public String getUIClassID() {
		return uiClassID;
	}
	
	public PreviewUI getUI(){
		return (PreviewUI) ui;
	}
	
	public void setUI(PreviewUI ui){
		super.setUI(ui);
	}
	
	/**
	 * Looks up the PreviewUI that UIManager maps to uiClassID, then revalidates, since the new
	 * delegate may lay out cells differently.
	 */
	public void updateUI(){
		setUI((PreviewUI)UIManager.getUI(this));
		revalidate();
	}
	
	public void setEditable(boolean editable) {
		if(this.editable != editable){
			this.editable = editable;
			// The old value is simply the negation, because this branch runs only on a real
			// change.
			firePropertyChange(EDITABLE_PROPERTY, !editable, editable);
		}
	}

	public boolean isEditable() {
		return editable;
	}
	
	public void setSelectionModel(ListSelectionModel selectionModel) {
		if(selectionModel == null){
			throw new NullPointerException("selectionModel must be non null");
		}
		if(this.selectionModel != selectionModel){
			ListSelectionModel oldValue = this.selectionModel;
			this.selectionModel = selectionModel;
			firePropertyChange(SELECTION_MODEL_PROPERTY, oldValue, selectionModel);
		}
	}

	public ListSelectionModel getSelectionModel() {
		return selectionModel;
	}

	public void setModel(TableModel model) {
		if(model == null){
			throw new NullPointerException("JPreview model must be not null");
		}
		
		if(this.model != model){
			// Selected indexes refer to rows of the old model, so they are dropped before the
			// swap.
			selectionModel.clearSelection();
			TableModel oldValue= this.model;
			this.model=model;
			firePropertyChange(MODEL_PROPERTY, oldValue, model);
		}

	}

	public void setCellRenderer(PreviewCellRenderer cellRenderer) {
		if(this.cellRenderer != cellRenderer){
			PreviewCellRenderer oldValue = this.cellRenderer;
			this.cellRenderer=cellRenderer;
			firePropertyChange(CELL_RENDERER_PROPERTY, oldValue, cellRenderer);
		}

	}
	
	public void setCellSize(Dimension cellSize) {
		// Fires when either side is null or when the width or height differs. A non-null argument
		// is copied, so later changes to the caller's Dimension do not affect the stored size.
		if((cellSize == null || this.cellSize == null) || (this.cellSize.height != cellSize.height || this.cellSize.width != cellSize.width)){
			Dimension oldValue = this.cellSize;
			if(cellSize != null){
				this.cellSize=cellSize.getSize();
			}else{
				this.cellSize = null;
			}
			firePropertyChange(CELL_SIZE_PROPERTY, oldValue, cellSize);
		}
	}
	
	public void setCellInsets(Insets cellInsets) {
		if(this.cellInsets != cellInsets){
			Insets oldValue = this.cellInsets;
			this.cellInsets = cellInsets;
			firePropertyChange(CELL_INSETS_PROPERTY, oldValue, cellInsets);
		}
	}
	
	public void addListSelectionListener(ListSelectionListener l){
		getSelectionModel().addListSelectionListener(l);
	}
	
	public void removeListSelectionListener(ListSelectionListener l){
		getSelectionModel().removeListSelectionListener(l);
	}

	public TableModel getModel() {
		return model;
	}

	public PreviewCellRenderer getCellRenderer() {
		return cellRenderer;
	}

	/**
	 * Resolution order is the explicit cellSize, then the UI's size, then 128x128 when no UI is
	 * installed. A copy is returned, so callers may modify it freely, and a null from the UI
	 * yields an empty Dimension.
	 */
	public Dimension getCellSize() {
		Dimension size = cellSize;
		if(size == null){
			PreviewUI ui = getUI();
			size = ui != null? ui.getCellSize(this): new Dimension(128, 128);
		}
		return size != null? size.getSize() : new Dimension();
	}

	public Insets getCellInsets() {
		return cellInsets;
	}

	/**
	 * Selects model indexes 0 through rowCount-1 as one interval.
	 */
	public void selectAll() {
		int count = getModel().getRowCount();
		selectionModel.setSelectionInterval(0, count-1);
	}

	public void clearSelection() {
		selectionModel.clearSelection();
	}

	public PreviewCellEditor getCellEditor(){
		return cellEditor;
	}
	
	public void setCellEditor(PreviewCellEditor editor) {
		CellEditor oldEditor = cellEditor;
		cellEditor = editor;
		firePropertyChange(CELL_EDITOR_PROPERTY, oldEditor, cellEditor);
	}

	/**
	 * Editing, like layout, is delegated to the UI; without one, these methods report false or do
	 * nothing.
	 */
	public boolean startEditingAt(int index) {
		PreviewUI ui = getUI();
		return ui != null? ui.startEditingAt(this, index) : false;
	}
	
	public boolean stopEditing(){
		PreviewUI ui = getUI();
		return ui != null? ui.stopEditing(this) : false;
	}
	
	public void cancelEditing(){
		PreviewUI ui = getUI();
		if(ui != null){
			ui.cancelEditing(this);
		}
	}

	public Color getSelectionForeground() {
		return selectionForeground;
	}

	public void setSelectionForeground(Color color) {
		selectionForeground = color;
	}
	
	public void setSelectionBackground(Color color) {
		selectionBackground = color;
	}

	public Color getSelectionBackground() {
		return selectionBackground;
	}
	
	public void setLayoutOrientation(int layoutOrientation) {
		// Only the four orientation constants, 0 to 3, are accepted.
		if(layoutOrientation < VERTICAL || layoutOrientation > VERTICAL_WRAP){
			throw new IllegalArgumentException("layoutOrientation '"+layoutOrientation+"' not alowed");
		}
		
		if(this.layoutOrientation != layoutOrientation){
				int oldValue = this.layoutOrientation;
			this.layoutOrientation = layoutOrientation;
			firePropertyChange(LAYOUT_ORIENTATION_PROPERTY, oldValue, layoutOrientation);
		}
		
	}

	public int getLayoutOrientation() {
		return layoutOrientation;
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	/**
	 * Scrolls by one visible height, whatever the orientation or direction.
	 */
	public int getScrollableBlockIncrement(Rectangle rect, int orientation, int direction) {
		return getVisibleRect().height;
	}

	public int getScrollableUnitIncrement(Rectangle rect, int orientation, int direction) {
		// Scrolls by a third of one cell's outer height: a 128 px cell with 2 px top and bottom
		// insets gives 132/3 = 44 px per unit.
		return (getCellSize().height+getCellInsets().top+getCellInsets().bottom)/3;
	}

	/**
	 * The component stretches to the viewport only while the viewport is taller than the preferred
	 * height; otherwise it keeps its preferred height and the viewport scrolls.
	 */
	public boolean getScrollableTracksViewportHeight() {
		if(getParent() instanceof JViewport){
			return ((JViewport)getParent()).getHeight() > getPreferredSize().height;
		}
		return false;
	}
	
	/**
	 * Same rule as the height case, applied to width.
	 */
	public boolean getScrollableTracksViewportWidth() {
		if(getParent() instanceof JViewport){
			return ((JViewport)getParent()).getWidth() > getPreferredSize().width;
		}
		return false;
	}
	
	/**
	 * Does nothing when there is no lead or when the lead lies outside the model, so a stale lead
	 * index is ignored.
	 */
	protected void scrollToLeadSelection(){
		int index = getSelectionModel().getLeadSelectionIndex();
		if(index > -1 && index < getModel().getRowCount()){
			Rectangle bounds = getCellBounds(index);
			scrollRectToVisible(bounds);
		}
	}
	
	public int getSelectedIndex() {
		return getSelectionModel().getMinSelectionIndex();
	}

	/**
	 * Scans only from the minimum to the maximum selected index and then trims the buffer. With 2,
	 * 4 and 5 selected, a 4-slot array gets 3 entries and [2, 4, 5] is returned.
	 */
	public int[] getSelectedIndices() {
		ListSelectionModel sm = getSelectionModel();
		int iMin = sm.getMinSelectionIndex();
		int iMax = sm.getMaxSelectionIndex();

		if ((iMin < 0) || (iMax < 0)) {
			return new int[0];
		}

		int[] rvTmp = new int[1+ (iMax - iMin)];
		int n = 0;
		for(int i = iMin; i <= iMax; i++) {
			if (sm.isSelectedIndex(i)) {
				rvTmp[n++] = i;
			}
		}
		int[] rv = new int[n];
		System.arraycopy(rvTmp, 0, rv, 0, n);
		return rv;
	}
	
	/**
	 * Grid dimensions come from the UI and are -1 without one; the index math below treats any
	 * count below 1 as 1.
	 */
	public int getRowCount(){
		PreviewUI ui = getUI();
		return ui != null? ui.getRowCount(this) : -1;
	}
	
	public int getColumnCount(){
		PreviewUI ui = getUI();
		return ui != null? ui.getColumnCount(this) : -1;
	}

	public int getIndexForPoint(Point p) {
		return getIndexForPoint(p, false);
	}
	
	/**
	 * Row-major layouts divide by the column count, and vertical layouts take the remainder by the
	 * row count. With 4 columns, index 9 is row 2; with 3 rows, index 7 is row 1.
	 */
	public int getRowIndex(int modelIndex){
		if(modelIndex > -1 && modelIndex <= getModel().getRowCount()){
			if(getLayoutOrientation() == HORIZONTAL_WRAP || getLayoutOrientation() == HORIZONTAL){
				int columnCount = getColumnCount();
				columnCount = columnCount > 0 ? columnCount : 1;
				return modelIndex / columnCount;
			}else if(getLayoutOrientation() == VERTICAL_WRAP || getLayoutOrientation() ==VERTICAL){
				int rowCount = getRowCount();
				rowCount = rowCount > 0 ? rowCount : 1;
				return modelIndex % rowCount;
			}
			
		}else{
			throw new IndexOutOfBoundsException("Index: "+modelIndex+" RowCount: "+getModel().getRowCount());
		}
		
		return -1;
	}
	
	/**
	 * Splits the index the opposite way to getRowIndex. With 4 columns, index 9 is column 1; with
	 * 3 rows, index 7 is column 2.
	 */
	public int getColumnIndex(int modelIndex) {
		if(modelIndex > -1 && modelIndex <= getModel().getRowCount()){
			if(getLayoutOrientation() == HORIZONTAL_WRAP || getLayoutOrientation() == HORIZONTAL){
				int columnCount = getColumnCount();
				columnCount = columnCount > 0 ? columnCount : 1;
				return modelIndex % columnCount;
			}else if(getLayoutOrientation() == VERTICAL_WRAP || getLayoutOrientation() ==VERTICAL){
				int rowCount =getRowCount();
				rowCount = rowCount > 0 ? rowCount : 1;
				return modelIndex / rowCount;
			}
			
		}else{
			throw new IndexOutOfBoundsException("Invalid index: "+modelIndex);
		}
		return -1;
	}
	
	/**
	 * Returns index of cell by location using current data model and layout. If <code>row</code> or  <code>column</code> 
	 * value is bigger viewer attributes then return  location -1.
	 * @param row 	row position
	 * @param column column position
	 * @return index or -1 if requested cell is outside data model or viewer attributes. 
	 */
	public int getModelIndex(int row, int column){
		// In row-major order, 4 columns at row 2, column 1 gives 9; vertically, 3 rows at column
		// 2, row 1 gives 7. An index past the model's last row, such as 9 in an 8-row model,
		// becomes -1.
		int columnCount = getColumnCount();
		int rowCount = getRowCount();
		int index = -1;
		if(row  < rowCount && column < columnCount){
			if(getLayoutOrientation() ==HORIZONTAL_WRAP || getLayoutOrientation() == HORIZONTAL){
				index= row * columnCount+column;
			}else if(getLayoutOrientation() == VERTICAL_WRAP || getLayoutOrientation() == VERTICAL ){
				index =column * rowCount+row;
			}
		}
		return index < getModel().getRowCount() ? index : - 1;
	}

	public int getIndexForPoint(Point p, boolean closest) {
		PreviewUI ui = getUI();
		return  ui != null? ui.getIndexForPoint(this, p, closest) : -1;
	}

	public Rectangle getCellBounds(int index) {
		PreviewUI ui = getUI();
		return ui != null? ui.getCellBounds(this, index) : null;
	}
	
	/**
	 * Returns the cell closest to the visible area's top-left corner; getLastVisibleIndex uses the
	 * bottom-right corner, so together they bound the cells on screen.
	 */
	public int getFirstVisibleIndex() {
		 Rectangle rect = getVisibleRect();
		 return getIndexForPoint(rect.getLocation(), true);
	}

	public int getLastVisibleIndex() {
		Rectangle rect = getVisibleRect();
		Point p = rect.getLocation();
		p.x += rect.width;
		p.y += rect.height;
		return getIndexForPoint(p, true);
	}

	/**
	 * Compares by identity, not equals, across the visible range. If either end is -1, nothing is
	 * scanned and false is returned.
	 */
	public boolean isValueVisible(Object value) {
		int first = getFirstVisibleIndex();
		int last = getLastVisibleIndex();
		
		if(first > last){
			throw new IllegalStateException("Last index is bigger then first");
		}
		
		if(first > -1 && last > -1){
			for(int i = first; i <= last; i++){
				if(getRowValue(i)==value){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A cell shows focus only when it is the lead selection and this component holds keyboard
	 * focus.
	 */
	public Component prepareRenderer(PreviewCellRenderer renderer, int index){
		Object value = getRowValue(index);
		boolean isSelected = getSelectionModel().isSelectedIndex(index);
		boolean cellHasFocus = false;
		if(getSelectionModel().getLeadSelectionIndex() == index && isFocusOwner()){
			cellHasFocus = true;
		}
		return renderer.getPreviewCellRendererComponent(this, value, index, isSelected, cellHasFocus);
	}
	
	/**
	 * Each model row's value is read from column 0; no other column is read here.
	 */
	protected Object getRowValue(int index){
		return getModel().getValueAt(index, 0);
	}
	
	/**
	 * The editor gets the value and selection state, but unlike the renderer it gets no focus
	 * flag.
	 */
	public Component prepareEditor(PreviewCellEditor editor, int index){
		Object value = getRowValue(index);
		boolean isSelected = getSelectionModel().isSelectedIndex(index);
		return editor.getPreviewCellEditorComponent(this, value, index, isSelected);
	}
	/**
	 * Builds the renderer for the cell under the pointer, sizes it to the cell and moves the point
	 * into cell coordinates, so point (150, 10) in a cell at (140, 0) becomes (10, 10). The event
	 * is then retargeted to the deepest child at that point, so a nested component's tip is found.
	 * If the cell gives no tip, the component's own tip is used.
	 */
	public String getToolTipText(MouseEvent event){
		String tip = null;
		Point p = event.getPoint();
		int index = getIndexForPoint(p);
		if(index != -1){
			Component c = prepareRenderer(getCellRenderer(), index);
			if(c instanceof JComponent){
				Rectangle cellRect = getCellBounds(index);
				c.setBounds(cellRect);
				p.translate(-cellRect.x, -cellRect.y);
				MouseEvent newEvent = new MouseEvent(c, event.getID(), event.getWhen(), 
						event.getModifiers(), p.x, p.y, event.getClickCount(), event.isPopupTrigger());
				
				Component comp = SwingUtilities.getDeepestComponentAt(c, p.x, p.y);
				if(comp instanceof JComponent){
					newEvent = SwingUtilities.convertMouseEvent(c, newEvent, comp);
					c = comp;
				}
				tip = ((JComponent)c).getToolTipText(newEvent);
			}
			
		}
		
		if(tip == null){
			tip = getToolTipText();
		}
		return tip;
	}
	
	protected DefaultPreviewCellRenderer createDefaultCellRenderer(){
		return new DefaultPreviewCellRenderer();
	}
	
	protected DefaultListSelectionModel createDefaultSelectionModel(){
		return new AdaptedListSelectionModel();
	}
	
	/**
	 * An Enter key that no binding handled is still reported as processed, so Swing consumes it
	 * here instead of passing it on to ancestor bindings.
	 */
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed){
		boolean retValue = super.processKeyBinding(ks, e, condition, pressed);
		
		if(!retValue){
			KeyStroke eventStoke = KeyStroke.getKeyStrokeForEvent(e);
			if(eventStoke.equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0))){
				return true;
			}
		}
		return retValue;
	}
	
	/**
	 * An empty 0x0 table, so the no-argument constructor starts with zero rows.
	 */
	protected static TableModel createDefaultModel(){
		return new DefaultTableModel(0,0);
	}
}
