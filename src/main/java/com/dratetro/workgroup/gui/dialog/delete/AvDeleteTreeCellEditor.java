/*
 * Tree cell editor that edits a node by showing a check-box renderer and returns the box state as
 * the edited value. Editing starts only from mouse clicks that land on the renderer's state box.
 */
package com.dratetro.workgroup.gui.dialog.delete;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

import net.lorrerel.GUI.renderers.CheckBoxNodeRenderer;
import net.lorrerel.GUI.tree.TreeNodeWrapper;

class AvDeleteTreeCellEditor extends AbstractCellEditor implements TreeCellEditor, 
        CellEditorListener {

    /**
     * A single renderer reused for every edited cell; its state is the value the editor returns.
     */
    private CheckBoxNodeRenderer renderer = new CheckBoxNodeRenderer();
    
    public AvDeleteTreeCellEditor() {
        super();
        // The editor listens to itself, and both handlers are empty.
        addCellEditorListener(this);
    }
    
    /**
     * Return the state of the editor.
     */
    public Object getCellEditorValue() {
        return renderer.getState();
    }
    
    /**
     * Return the editor for a cell. This method sets the value of the 
     * renderer to the passed-in value, and returns the renderer's component.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {
        // Only wrapped nodes update the renderer; any other value gets the component showing
        // whatever was set last.
        if (value instanceof TreeNodeWrapper) {
            value = ((TreeNodeWrapper)value).getNode();
            renderer.setValue(value, selected);
        }
        return renderer.getComponent();
    }

    /**
     * Return true if the mouse event occurred within the state box
     */
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            MouseEvent event = (MouseEvent)e;
            JTree tree = (JTree)event.getSource();
            Point location = event.getPoint();
            TreePath path = tree.getPathForLocation(location.x, location.y);
            if (path != null) {
                Rectangle bounds = tree.getPathBounds(path);
                // Converts the click to coordinates relative to the row. Example: a click at (120,
                // 40) in a row whose bounds start at (100, 32) is tested at (20, 8).
                location.x -= bounds.x;
                location.y -= bounds.y;
                return renderer.isStateBoxAt(location);
            }
        }
        // Keyboard and other non-mouse events never start editing, and neither do clicks outside
        // every row.
        return false;
    }

    public void editingStopped(ChangeEvent e) {}
    public void editingCanceled(ChangeEvent e) {}
    
}
