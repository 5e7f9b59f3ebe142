/*
 * Sits between a table and one added listener: every drag event but exit is wrapped with the row
 * and column under its location and passed on, and is rejected while no listener has been added. A
 * second addDropTargetListener call throws TooManyListenersException, so the one listener is set
 * once, before drags arrive.
 */
package net.lorrerel.GUI.table;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.TooManyListenersException;

import javax.swing.JTable;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Drop target listener of a table: hands each drag event, together with the table cell under the
 * mouse, to the one listener added to it.
 */
public class TableDragListener implements PlatformDragListener {

    private final JTable table;

    /**
     * Null until addDropTargetListener is called; nothing here clears or replaces it afterwards.
     */
    private PlatformDragListener dragListener;

    public TableDragListener(JTable table) {
        this.table = table;
    }

    public void addDropTargetListener(PlatformDragListener listener) throws TooManyListenersException {
        if (dragListener != null)
            throw new TooManyListenersException();
        dragListener = listener;
    }

    private PlatformDragEvent adapt(PlatformDragEvent e) {
        Point p = e.getLocation();
        // rowAtPoint and columnAtPoint give -1 where the point is outside the table's rows or
        // columns; e.g. a drop below the last row reaches the listener with row -1.
        return new TableDragEventAdapter(table, e, table.rowAtPoint(p), table.columnAtPoint(p));
    }

    public void dragEnter(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.dragEnter(adapt(e));
    }

    public void dragOver(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.dragOver(adapt(e));
    }

    public void dropActionChanged(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.dropActionChanged(adapt(e));
    }

    public void dragExit(PlatformDragEvent e) {
        // Exit is passed on unwrapped, with no cell; with no listener it is ignored rather than
        // rejected.
        if (dragListener != null)
            dragListener.dragExit(e);
    }

    public void drop(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.drop(adapt(e));
    }

    /**
     * A drag event over a table, knowing the cell under the mouse (-1 where there is none); its
     * source is the table.
     */
    public static class TableDragEventAdapter implements PlatformDragEvent {

        private final JTable source;

        private final PlatformDragEvent internal;

        private final int row;

        private final int column;

        /**
         * Row and column are stored as given; the adapter does not check them against the table.
         */
        public TableDragEventAdapter(JTable source, PlatformDragEvent internal, int row, int column) {
            this.source = source;
            this.internal = internal;
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public Point getLocation() {
            return internal.getLocation();
        }

        public void accept() {
            internal.accept();
        }

        public void reject() {
            internal.reject();
        }

        public void dropComplete(boolean b) {
            internal.dropComplete(b);
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return internal.isDataFlavorSupported(flavor);
        }

        public Transferable getTranferable() {
            return internal.getTranferable();
        }

        /**
         * The source is the table, not the wrapped event's source; every other call goes to the
         * wrapped event.
         */
        public Object getSource() {
            return source;
        }

        public int getDropAction() {
            return internal.getDropAction();
        }
    }
}
