package net.lorrerel.GUI.eventhandler;

import net.lorrerel.JXDK.Node;
import net.lorrerel.platform.PlatformDragEvent;

/**
 * Decides whether a drag may be dropped on the node under the mouse.
 */
public interface DropPolicy {

    /**
     * True lets the drop happen on the target node.
     */
    boolean acceptDrop(AcceptDropRequest request);

    /**
     * The drop in question: the drag event and the node it would be dropped on.
     */
    class AcceptDropRequest {

        private final PlatformDragEvent event;

        private final Node targetNode;

        /**
         * Both values are kept as given.
         */
        public AcceptDropRequest(PlatformDragEvent event, Node targetNode) {
            this.event = event;
            this.targetNode = targetNode;
        }

        public PlatformDragEvent getEvent() {
            return event;
        }

        public Node getTargetNode() {
            return targetNode;
        }
    }
}
