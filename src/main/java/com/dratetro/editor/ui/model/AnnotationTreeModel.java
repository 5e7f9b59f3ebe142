package com.dratetro.editor.ui.model;

import com.dratetro.editor.ui.event.AnnotationEvent;
import com.dratetro.editor.ui.event.AnnotationListener;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Shows an annotation model as a tree: the root (the annotation model itself) has the segments as
 * children, and each segment has its annotations. Changes of the annotation model are passed on as
 * tree events while the tree model has listeners.
 */
public class AnnotationTreeModel implements TreeModel {

    private final AnnotationModel model;
    private final EventListenerList listeners = new EventListenerList();
    private final AnnotationListener handler = new Handler();

    public AnnotationTreeModel(AnnotationModel model) {
        if (model == null) {
            throw new NullPointerException("model");
        }
        this.model = model;
    }

    public AnnotationModel getModel() {
        return model;
    }

    public Object getRoot() {
        return model;
    }

    public Object getChild(Object parent, int index) {
        if (parent == model) {
            // Any parent other than the root is taken to be a Segment; other objects fail with a
            // ClassCastException.
            return model.getSegment(index);
        }
        return model.getAnnotationAt((Segment) parent, index);
    }

    public int getChildCount(Object parent) {
        if (parent == model) {
            return model.getSegmentCount();
        }
        if (parent instanceof Segment) {
            return model.getAnnotationCount((Segment) parent);
        }
        return 0;
    }

    public boolean isLeaf(Object node) {
        // Segments are never leaves, even without annotations, so they stay expandable.
        return node instanceof Annotation;
    }

    public int getIndexOfChild(Object parent, Object child) {
        // A null parent or child gives -1, as TreeModel requires.
        if (parent == null || child == null) {
            return -1;
        }
        if (parent == model && child instanceof Segment) {
            return indexOf((Segment) child);
        }
        // An annotation gets an index only under its own segment.
        if (parent instanceof Segment && child instanceof Annotation && ((Annotation) child).getSegment() == parent) {
            return model.getAnnotationIndex((Annotation) child);
        }
        return -1;
    }

    /**
     * The element of the row that follows the node when its segment is expanded: the next
     * annotation of the same segment, else the next segment; null at the end.
     */
    public ModelElement<?> getNext(Object node) {
        if (node instanceof Annotation) {
            Annotation annotation = (Annotation) node;
            Segment segment = annotation.getSegment();
            int index = model.getAnnotationIndex(annotation);
            // After the last annotation of a segment, the next segment follows.
            if (index + 1 < model.getAnnotationCount(segment)) {
                return model.getAnnotationAt(segment, index + 1);
            }
            return model.getNext(segment);
        }
        if (node instanceof Segment) {
            return model.getNext((Segment) node);
        }
        return null;
    }

    /** The tree is not edited through paths; editors change the annotations directly. */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        // The handler is attached to the annotation model with the first tree listener and removed
        // with the last one. An unobserved tree model receives no annotation events.
        if (listeners.getListenerCount(TreeModelListener.class) == 0) {
            model.addAnnotationListener(handler);
        }
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
        if (listeners.getListenerCount(TreeModelListener.class) == 0) {
            model.removeAnnotationListener(handler);
        }
    }

    /** The index of the segment, or -1 when it is no longer part of the model. */
    private int indexOf(Segment segment) {
        int index = model.getSegmentIndex(segment);
        // The index is checked against the current segments, because a segment can be removed
        // before a deferred update runs.
        return index >= 0 && index < model.getSegmentCount() && model.getSegment(index) == segment ? index : -1;
    }

    private TreePath segmentPath(Segment segment) {
        return new TreePath(new Object[] { model, segment });
    }

    private void fireInserted(TreeModelEvent e) {
        // getListeners returns a copy, so a listener may unregister while events are fired.
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeNodesInserted(e);
        }
    }

    private void fireRemoved(TreeModelEvent e) {
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeNodesRemoved(e);
        }
    }

    private void fireChanged(TreeModelEvent e) {
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeNodesChanged(e);
        }
    }

    private void fireStructureChanged(TreeModelEvent e) {
        for (TreeModelListener l : listeners.getListeners(TreeModelListener.class)) {
            l.treeStructureChanged(e);
        }
    }

    private TreeModelEvent event(TreePath parent, int index, Object child) {
        // Every event names exactly one child at one index.
        return new TreeModelEvent(this, parent, new int[] { index }, new Object[] { child });
    }

    private class Handler implements AnnotationListener {

        public void annotationAdded(AnnotationEvent evt) {
            fireInserted(event(segmentPath(evt.getSegment()), evt.getIndex(), evt.getAnnotation()));
        }

        /**
         * The annotation model reports a removal before the annotation is gone, so the segment is
         * reloaded once the removal is done.
         */
        public void annotationRemoved(AnnotationEvent evt) {
            final Segment segment = evt.getSegment();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A segment removed in the meantime gets no event; segmentRemoved has already
                    // reported it.
                    if (indexOf(segment) >= 0) {
                        fireStructureChanged(new TreeModelEvent(AnnotationTreeModel.this, segmentPath(segment)));
                    }
                }
            });
        }

        public void annotationChanged(AnnotationEvent evt) {
            fireChanged(event(segmentPath(evt.getSegment()), evt.getIndex(), evt.getAnnotation()));
        }

        public void segmentAdded(AnnotationEvent evt) {
            // Segments sit directly under the root.
            fireInserted(event(new TreePath(model), evt.getIndex(), evt.getSegment()));
        }

        public void segmentRemoved(AnnotationEvent evt) {
            fireRemoved(event(new TreePath(model), evt.getIndex(), evt.getSegment()));
        }

        public void segmentChanged(AnnotationEvent evt) {
            fireChanged(event(new TreePath(model), evt.getIndex(), evt.getSegment()));
        }
    }
}
