package net.lorrerel.GUI.platf.basic;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;

/**
 * Mouse handling of the tables: Swing's own handling, except that a press below the last row
 * clears the selection instead of selecting the last row.
 */
public class BasicTableMouseInputHandler implements MouseInputListener {

    private final JTable table;

    private final MouseInputListener delegate;

    public BasicTableMouseInputHandler(JTable table) {
        this.table = table;
        this.delegate = ((javax.swing.plaf.basic.BasicTableUI) table.getUI()).new MouseInputHandler();
    }

    private boolean belowRows(MouseEvent e) {
        return table.rowAtPoint(e.getPoint()) == -1;
    }

    public void mousePressed(MouseEvent e) {
        if (belowRows(e) && SwingUtilities.isLeftMouseButton(e) && table.isEnabled()) {
            if (table.isEditing())
                table.getCellEditor().stopCellEditing();
            table.clearSelection();
            table.requestFocusInWindow();
            return;
        }
        delegate.mousePressed(e);
    }

    public void mouseReleased(MouseEvent e) {
        delegate.mouseReleased(e);
    }

    public void mouseClicked(MouseEvent e) {
        delegate.mouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
        delegate.mouseEntered(e);
    }

    public void mouseExited(MouseEvent e) {
        delegate.mouseExited(e);
    }

    public void mouseDragged(MouseEvent e) {
        delegate.mouseDragged(e);
    }

    public void mouseMoved(MouseEvent e) {
        delegate.mouseMoved(e);
    }
}
