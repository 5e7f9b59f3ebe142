/*
 * Lets a JPreview cell edit a bean property through a check box. It reuses a
 * BeanPreviewCheckBoxCellRenderer as the editor component. Editing starts only when a mouse event
 * lands on the renderer's state box. When the check box fires an action, the renderer's state is
 * written into the edited object through the state property's write method, found by reflection. A
 * failed write cancels editing. The value field links getPreviewCellEditorComponent to later
 * actionPerformed calls.
 */
package net.lorrerel.GUI.preview;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.event.ChangeEvent;

import net.lorrerel.common.BeanPropertyHelper;
import net.lorrerel.common.Log;

/**
 * <p>
 * Cell editor that manages the {@link BeanPreviewCheckBoxCellRenderer}.
 * </p>
 */
public class BeanPreviewCheckBoxCellEditor extends AbstractCellEditor implements PreviewCellEditor, ActionListener {
	
	private transient ChangeEvent changeEvent = null;
	/**
	 * Object of the cell currently being edited, set in getPreviewCellEditorComponent and used as
	 * the target of the reflective write.
	 */
	private transient Object value;
	private BeanPreviewCheckBoxCellRenderer cellRenderer;
	
	public BeanPreviewCheckBoxCellEditor(BeanPropertyHelper nameBean, BeanPropertyHelper stateBean) {
		this.cellRenderer = new BeanPreviewCheckBoxCellRenderer(nameBean, stateBean);
		this.cellRenderer.getCheckBox().addActionListener(this);
		this.cellRenderer.setCheckBoxShouldShowSelection(true);
	}
	
	public Component getPreviewCellEditorComponent(JPreview preview, Object value, int index, boolean isSelected) {
		this.value = value;
		return cellRenderer.getPreviewCellRendererComponent(preview, value, index, isSelected, false);
	}
	
	public boolean isCellEditable(EventObject e){
		if (e instanceof MouseEvent) {
			MouseEvent event = (MouseEvent)e;
			JPreview preview = (JPreview)event.getSource();
			Point location = event.getPoint();
			// Example: a click at (130, 45) in a cell whose bounds start at (100, 40) becomes (30,
			// 5) relative to the cell, which is then tested against the state box. Non-mouse
			// events and points in no cell (index -1) never start editing. The event source must
			// be a JPreview.
			int index = preview.getIndexForPoint(location);
			if (index > -1) {
				Rectangle bounds = preview.getCellBounds(index);
				location.x -= bounds.x;
				location.y -= bounds.y;
				return this.cellRenderer.isStateBoxAt(location);
			}
		}
		return false;
	}
	
	public Object getCellEditorValue() {
		return cellRenderer.getState();
	}
	
	public void actionPerformed(ActionEvent e) {
		// Writes the check box state into the stored cell object; cancelCellEditing then notifies
		// listeners only if the write failed.
		boolean res = setValue(cellRenderer.getStateBeanHelper(), value, getCellEditorValue());
		if (!res) {
			cancelCellEditing();
		}
	}
	
	/**
	 * Returns true only when the target is non-null, its class has a write method for the
	 * property, and the invoke completes. Access and invocation failures are logged and return
	 * false. Other runtime exceptions from invoke, such as a value of the wrong type, are not
	 * caught.
	 */
	static boolean setValue(BeanPropertyHelper bean, Object target, Object value) {
		try {
			if (target == null) return false;
			
			Method method = bean.getWriteMethod(target.getClass());
			if (method == null) return false;
			
			method.invoke(target, value);
			return true;
		} catch (IllegalAccessException ex) {
			Log.write(ex);
			return false;
		} catch (InvocationTargetException ex) {
			Log.write(ex);
			return false;
		}
	}
}
