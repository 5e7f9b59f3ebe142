package net.lorrerel.GUI.eventhandler;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.util.Collections;
import java.util.List;

import net.lorrerel.GUI.datatransfer.DefaultNodeTransferableFactory;
import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.Node;
import net.lorrerel.common.Log;
import net.lorrerel.platform.PlatformDragGestureEvent;
import net.lorrerel.platform.PlatformDragGestureListener;

/**
 * Starts dragging the nodes a component's drag gesture picks up: the subclass names the nodes and
 * the bounds of the selection, this class asks the drag policy, builds the transferable and
 * starts the drag, with a drag image where the platform supports one.
 */
public abstract class AbstractDragGestureListener implements PlatformDragGestureListener {

    /** Milliseconds a subclass waits for the nodes of a drag to be resolved. */
    protected static final long WAIT_TIME = 2000;

    /**
     * The nodes of a drag, and the nodes as they were selected.
     */
    public static class DragNodeList {

        private final List<Node> nodes;

        private final List<Node> originalNodes;

        public DragNodeList(List nodes) {
            this(nodes, nodes);
        }

        @SuppressWarnings("unchecked")
        public DragNodeList(List nodes, List originalNodes) {
            // A null list becomes empty, so the gesture starts no drag; original nodes fall back
            // to the nodes.
            this.nodes = nodes == null ? Collections.<Node>emptyList() : nodes;
            this.originalNodes = originalNodes == null ? this.nodes : originalNodes;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        public List<Node> getOriginalNodes() {
            return originalNodes;
        }
    }

    private final DragPolicy policy;

    public AbstractDragGestureListener() {
        this(null);
    }

    public AbstractDragGestureListener(DragPolicy policy) {
        this.policy = policy;
    }

    /**
     * The nodes the gesture drags, or null when it does not start on a selected item.
     */
    protected abstract DragNodeList getNodes(PlatformDragGestureEvent e);

    /** The bounds of the dragged items in the component. */
    protected abstract Rectangle getSelectedBounds();

    protected abstract Image createDragImage();

    protected void cancelEditing() {
    }

    protected void setValueIsAdjusting(boolean valueIsAdjusting) {
    }

    protected Transferable createTransferable(List nodes) throws CommandFailedException {
        return DefaultNodeTransferableFactory.getInstance().createTransferable(nodes, DnDConstants.ACTION_COPY_OR_MOVE);
    }

    public void dragGestureRecognized(PlatformDragGestureEvent e) {
        // Any edit in progress is ended before the nodes are read.
        cancelEditing();
        DragNodeList list = getNodes(e);
        if (list == null || list.getNodes().isEmpty())
            return;
        // Without a policy every drag is accepted.
        if (policy != null
                && !policy.acceptDrag(new DragPolicy.AcceptDragRequest(e.getComponent(), list.getNodes(),
                        list.getOriginalNodes())))
            return;
        try {
            Transferable transferable = createTransferable(list.getNodes());
            // A null transferable starts no drag, and the adjusting flag stays unset.
            if (transferable == null)
                return;
            // Cleared again when the drag ends in dragDropEnd, or in the catch below.
            setValueIsAdjusting(true);
            DragSourceAdapter sourceListener = new DragSourceAdapter() {
                public void dragDropEnd(DragSourceDropEvent dsde) {
                    setValueIsAdjusting(false);
                }
            };
            Rectangle bounds = getSelectedBounds();
            Image image = e.isDragImageSupported() ? createDragImage() : null;
            if (image != null && bounds != null) {
                Point location = e.getLocation();
                // The image offset from the mouse keeps it in place under the cursor: bounds at
                // (10,40) and mouse at (25,50) give (-15,-10).
                e.startDrag(image, new Point(bounds.x - location.x, bounds.y - location.y), bounds, transferable,
                        sourceListener);
            }
            else {
                // Without a drag image or bounds, the drag starts with no image.
                e.startDrag(bounds, transferable, sourceListener);
            }
        }
        catch (CommandFailedException ex) {
            setValueIsAdjusting(false);
            Log.write(ex);
        }
    }
}
