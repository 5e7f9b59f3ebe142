package net.lorrerel.GUI.eventhandler;

import java.awt.Component;
import java.util.List;

import net.lorrerel.JXDK.Node;

/**
 * Decides whether the nodes a drag gesture picked up may be dragged.
 */
public interface DragPolicy {

    /**
     * True lets the drag start.
     */
    boolean acceptDrag(AcceptDragRequest request);

    /**
     * The drag in question: the component it starts from, the nodes it carries and the nodes as
     * they were selected (before links were resolved to their targets).
     */
    class AcceptDragRequest {

        private final Component component;

        private final List<Node> nodes;

        /**
         * Differs from nodes only where links were resolved.
         */
        private final List<Node> originalNodes;

        /**
         * The lists are kept as given.
         */
        public AcceptDragRequest(Component component, List<Node> nodes, List<Node> originalNodes) {
            this.component = component;
            this.nodes = nodes;
            this.originalNodes = originalNodes;
        }

        public Component getComponent() {
            return component;
        }

        public List<Node> getNodes() {
            return nodes;
        }

        public List<Node> getOriginalNodes() {
            return originalNodes;
        }
    }
}
