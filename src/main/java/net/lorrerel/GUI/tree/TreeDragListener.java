/*
 * Sits between a platform drop target and one registered drag listener. Enter, over, action-change
 * and drop events are wrapped with the tree path under their location and passed on, or rejected
 * while no listener is set. During dragOver a collapsed row under the mouse is expanded before the
 * listener is called, so a drag can open branches as it moves.
 */
package net.lorrerel.GUI.tree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.TooManyListenersException;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.lorrerel.platform.PlatformDragEvent;
import net.lorrerel.platform.PlatformDragListener;

/**
 * Drop target listener of a tree: hands each drag event, together with the tree path under the
 * mouse, to the one listener added to it, and expands a collapsed path the drag rests on.
 */
public class TreeDragListener implements PlatformDragListener {

    private final JTree tree;

    /**
     * Set at most once through addDropTargetListener; while it is null, every event except
     * dragExit is rejected.
     */
    private PlatformDragListener dragListener;

    public TreeDragListener(JTree tree) {
        this.tree = tree;
    }

    public void addDropTargetListener(PlatformDragListener listener) throws TooManyListenersException {
        // A second registration throws instead of replacing the first, so only one listener ever
        // receives events.
        if (dragListener != null)
            throw new TooManyListenersException();
        dragListener = listener;
    }

    private TreeDragEventAdapter adapt(PlatformDragEvent e) {
        Point p = e.getLocation();
        // getPathForLocation returns null when the point lies on no row, so the adapter's path may
        // be null.
        return new TreeDragEventAdapter(tree, e, tree.getPathForLocation(p.x, p.y));
    }

    public void dragEnter(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.dragEnter(adapt(e));
    }

    public void dragOver(PlatformDragEvent e) {
        if (dragListener == null) {
            e.reject();
            return;
        }
        TreeDragEventAdapter evt = adapt(e);
        // The null check covers drags over empty space beside or below the rows; expansion runs
        // before the listener's dragOver is called.
        if (evt.getPath() != null && tree.isCollapsed(evt.getPath()))
            tree.expandPath(evt.getPath());
        dragListener.dragOver(evt);
    }

    public void dropActionChanged(PlatformDragEvent e) {
        if (dragListener == null)
            e.reject();
        else
            dragListener.dropActionChanged(adapt(e));
    }

    public void dragExit(PlatformDragEvent e) {
        // The raw event is forwarded unwrapped here, so its source is not the tree and it has no
        // path; with no listener the exit is ignored rather than rejected.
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
     * A drag event over a tree, knowing the tree path under the mouse (null where there is none);
     * its source is the tree.
     */
    public static class TreeDragEventAdapter implements PlatformDragEvent {

        private final JTree source;

        private final PlatformDragEvent internal;

        private final TreePath path;

        public TreeDragEventAdapter(JTree source, PlatformDragEvent internal, TreePath path) {
            this.source = source;
            this.internal = internal;
            this.path = path;
        }

        public TreePath getPath() {
            return path;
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

        public Object getSource() {
            // Reports the tree, not the source of the wrapped event; every other method delegates
            // to the wrapped event.
            return source;
        }

        public int getDropAction() {
            return internal.getDropAction();
        }
    }
}
